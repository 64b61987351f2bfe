package com.zennora.reader.view.indicator.commonnavigator.abs;

import android.content.Context;

/**
 * Hands a {@link com.zennora.reader.view.indicator.commonnavigator.CommonNavigator} its tabs: how
 * many, a title view for each and the indicator. A null indicator shows none.
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
