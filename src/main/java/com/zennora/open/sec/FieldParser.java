/*
 * Reflection helpers that find fields carrying a non-empty ColumnName annotation and wrap each one
 * as a ColumnInfo; TableManager uses them to derive a class's columns.
 */
package com.zennora.open.sec;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 专为Column类型Field服务
 * 
 */
public final class FieldParser {

	/**
	 * Returns null for a null field, a field without ColumnName, or one whose annotation value is
	 * empty.
	 */
	public static ColumnInfo toColumn(Field field) {
		if (field == null) {
			return null;
		}

		ColumnName columnName = field.getAnnotation(ColumnName.class);
		if (columnName == null || TextUtils.isEmpty(columnName.value())) {
			return null;
		}

		if (TextUtils.isEmpty(columnName.value())) {
			return null;
		}

		return new ColumnInfo(columnName, field);
	}

	/*
	 * 收集clazz及其父类中带列注解的字段
	 */
	public static List<Field> getAnnotatedFields(Class<?> clazz) {

		if (clazz == null) {
			return Collections.emptyList();
		}

		List<Field> fieldList = new ArrayList<Field>();

		Field[] decls = clazz.getDeclaredFields();

		if (decls != null) {
			for (Field decl : decls) {
				ColumnInfo col = toColumn(decl);
				if (col != null && !TextUtils.isEmpty(col.name)) {
					// Made accessible here so that later reflective reads and writes of private
					// fields succeed.
					decl.setAccessible(true);
					fieldList.add(decl);
				}
			}
		}

		// Recurses up the hierarchy, stopping before Object, so the list holds the subclass's
		// fields first and then each superclass's in turn.
		if (clazz.getSuperclass() != null
				&& clazz.getSuperclass() != Object.class) {
			fieldList.addAll(getAnnotatedFields(clazz.getSuperclass()));
		}

		return fieldList;
	}

}
