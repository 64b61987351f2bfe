package com.zennora.reader.categrory;

import com.alibaba.android.arouter.facade.template.ISyringe;

/**
 * Copies a link's values into CategoryDetailActivity's @Autowired fields; CategorySearchActivity's
 * own are copied after them.
 */
public class CategoryDetailActivity$$ARouter$$Autowired implements ISyringe {

  @Override
  public void inject(Object target) {
    CategoryDetailActivity substitute = (CategoryDetailActivity)target;
    substitute.pageTitle = substitute.getIntent().getExtras() == null ? substitute.pageTitle : substitute.getIntent().getExtras().getString("page_title", substitute.pageTitle);
  }
}
