/*
 * Shows the back image of an offline card by reusing the front fragment and changing only which
 * URL it reads.
 */
package com.fennonor.app.views.ui;

import com.fennonor.app.entity.MyEntityCardResp;

/**
 * 显示线下卡背面图片
 * 
 */
public class OffLineCardBackImageFragment extends OffLineCardFrontImageFragment {

	@Override
	protected String getImageurl(MyEntityCardResp card) {
		return card.getBackimageurl();
	}

}
