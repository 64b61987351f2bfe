package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Copies a link's values into CategorySearchActivity's @Autowired fields. Each field's current
 * value is the default when its key is absent.
 */
public class CategorySearchActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CategorySearchActivity substitute = (CategorySearchActivity)target;
    substitute.cate1Id = substitute.getIntent().getIntExtra("cate1_id", substitute.cate1Id);
    substitute.cate2Id = substitute.getIntent().getIntExtra("cate2_id", substitute.cate2Id);
    substitute.rankId = substitute.getIntent().getExtras() == null ? substitute.rankId : substitute.getIntent().getExtras().getString("rank_id", substitute.rankId);
    substitute.channelId = substitute.getIntent().getIntExtra("channel_id", substitute.channelId);
    substitute.isAudio = substitute.getIntent().getBooleanExtra("is_audio", substitute.isAudio);
    substitute.listType = substitute.getIntent().getIntExtra("type", substitute.listType);
    substitute.title = substitute.getIntent().getExtras() == null ? substitute.title : substitute.getIntent().getExtras().getString("title", substitute.title);
  }
}
