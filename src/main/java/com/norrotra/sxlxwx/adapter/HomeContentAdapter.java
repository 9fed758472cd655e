/*
 * Fills a home-screen grid from a list where each item is a list of drawable name, label and
 * layout tag. The constructor pads the list with nulls so it ends on a full row, and those null
 * cells are drawn invisible. For every other item, getView picks an icon by reflection on
 * R.drawable and hides the trailing image on the last cell of each row. A label containing "or"
 * shows one of its two parts depending on login state.
 */
package com.norrotra.sxlxwx.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.BaseActivity;

import java.util.List;

public class HomeContentAdapter extends BaseAdapter {

	private List listData;
	public BaseActivity baseActivity;

	public HomeContentAdapter(List listData, BaseActivity baseActivity) {
		this.listData = listData;
		this.baseActivity = baseActivity;
		
		
		// The bound is recomputed after each add, so this pads up to a multiple of the row size,
		// e.g. 3 per row and 7 items: 7%3=1 add, 8%3=2 add, 9%3=0 stop, giving 9. It adds to the
		// caller's list, and a non-numeric resource throws NumberFormatException while "0" throws
		// ArithmeticException.
		for (int i = 0; i < listData.size()%Integer.parseInt(baseActivity.getString(R.string.eachRowShowItmes)); i++) {
			listData.add(null);
		}
	}

	@Override
	public int getCount() {
		return TypeUtils.getListSize(listData);
	}

	@Override
	public Object getItem(int position) {
		return TypeUtils.findObjectbyIndex(listData, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View initConvertView(View converView) {
		if (converView == null) {
			converView = baseActivity.getLayoutInflater().inflate(R.layout.home_content_itme, null);
			HomeContentHolder homeContentHolder = new HomeContentHolder();

			homeContentHolder.homeContentItmeLayout = converView.findViewById(R.id.homeContentItmeLayout);
			homeContentHolder.homeContentItmeImg = (ImageView) converView.findViewById(R.id.homeContentItmeImg);
			homeContentHolder.homeContentItmeText = (TextView) converView.findViewById(R.id.homeContentItmeText);
			homeContentHolder.homeContentItmeImg2 = (ImageView) converView.findViewById(R.id.homeContentItmeImg2);
			converView.setTag(homeContentHolder);
		}
		return converView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = initConvertView(convertView);
		HomeContentHolder homeContentHolder = (HomeContentHolder) view.getTag();

		// INVISIBLE rather than GONE keeps the placeholder's cell space so the last row stays
		// aligned.
		if (TypeUtils.findObjectbyIndex(listData, position, null) == null) {
			homeContentHolder.homeContentItmeLayout.setVisibility(View.INVISIBLE);
			return view;
		}
		// The view may have been a placeholder's, or a row end's, before it was recycled.
		homeContentHolder.homeContentItmeLayout.setVisibility(View.VISIBLE);

		// 每行显示的数量
		if ((position + 1) % Integer.parseInt(baseActivity.getString(R.string.eachRowShowItmes)) == 0) {
			// With 3 per row, positions 2, 5 and 8 satisfy (position+1)%3==0, so the trailing
			// image is hidden only on the last cell of each row.
			homeContentHolder.homeContentItmeImg2.setVisibility(View.INVISIBLE);
		} else {
			homeContentHolder.homeContentItmeImg2.setVisibility(View.VISIBLE);
		}

		List data = (List) TypeUtils.findObjectbyIndex(listData, position);
		// The item's index 2 is stored on the layout as its tag for click handling outside this
		// adapter.
		homeContentHolder.homeContentItmeLayout.setTag(TypeUtils.findStringbyIndex(data, 2));

		// 从R文件中动态的查找
		int backgroundResId = R.drawable.tongbu;
		try {
			// Looks up the R.drawable field named by the item's index 0; an unknown name throws,
			// is printed, and leaves the tongbu default.
			backgroundResId = R.drawable.class.getField(TypeUtils.findStringbyIndex(data, 0)).getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		homeContentHolder.homeContentItmeImg.setBackgroundResource(backgroundResId);

		String textStr = TypeUtils.findStringbyIndex(data, 1);
		// Any "or" in the label splits it, even inside a word; part 0 is shown when logged out and
		// part 1 when logged in, e.g. "LoginorAccount" shows "Login" or "Account".
		if (textStr.indexOf("or") != -1) {
			String[] strs = StringUtils.strSplie(textStr, "or");
			textStr = TypeUtils.findStringbyIndex(strs, 0);

			if (baseActivity.isLogin()) {
				textStr = TypeUtils.findStringbyIndex(strs, 1);
			}

		}

		homeContentHolder.homeContentItmeText.setText(textStr);

		return view;
	}

	class HomeContentHolder {
		View homeContentItmeLayout;

		ImageView homeContentItmeImg;
		TextView homeContentItmeText;
		ImageView homeContentItmeImg2;
	}
}
