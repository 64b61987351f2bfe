package com.zennora.open.sec;

/**
 * 提供一个key super string的提供者
 * 
 */
public interface StringProvider {

	String getKey();

	/**
	 * Returns the string each time it is called.
	 */
	String get();
}
