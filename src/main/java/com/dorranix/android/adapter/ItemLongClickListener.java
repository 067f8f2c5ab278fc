/*
 * Deletes a long-pressed entry from an adapter's backing list after the user confirms.
 * onItemLongClick turns the row position into a list index, saves it in a shared field and shows a
 * confirmation dialog. MyClickListener then acts on the entry's runtime type: it removes locally
 * stored coupons at once and sends server requests for orders and favourite shops. For server
 * requests, the handler removes the entry and refreshes the adapter only when the reply's code is
 * 0.
 */
package com.dorranix.android.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.dorranix.android.dto.LatestCoupon;
import com.dorranix.android.dto.StaticCoupon;
import com.dorranix.android.ui.R;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.ImageUtils;
import com.dorranix.android.util.LatestCouponUtils;
import com.dorranix.android.util.StaticCouponUtils;
import com.dorranix.background.delegate.OrderDelegate;
import com.dorranix.background.delegate.RelationDelegate;
import com.dorranix.background.dto.ShopListDTO;
import com.dorranix.background.entity.Order;
import com.dorranix.background.entity.Request;
import com.dorranix.background.util.Result;

import java.util.List;

public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private List<Object> list;
	/**
	 * Index of the entry awaiting deletion. It is overwritten on each long press and read again
	 * when a server reply arrives, so it always refers to the most recent press.
	 */
	private int position;
	private BaseAdapter baseAdapter;
	private ProgressDialog pDialog;
	private Context context;
	private View parent;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			switch (msg.what) {
			case CommonUtils.WHAT_SUCCESS:
				Object object = msg.obj;
				if (object == null) {
					Toast.makeText(context, "删除失败，请稍候再试...", Toast.LENGTH_SHORT).show();
				} else {
					Result result = (Result) object;
					// Code 0 means the server deleted the entry; any other code shows the server's
					// message and keeps the entry.
					if (result.getCode() == 0) {
						list.remove(position);
						baseAdapter.notifyDataSetChanged();
						parent.invalidate();
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case CommonUtils.WHAT_FAIL:
				Toast.makeText(context, R.string.loadFail, Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};

	public ItemLongClickListener(Context context, Object list,
			BaseAdapter baseAdapter) {
		this.context = context;
		// Any other argument leaves list null, and long presses are then consumed without showing
		// a dialog.
		if (list instanceof List) {
			this.list = (List<Object>) list;
		}
		this.baseAdapter = baseAdapter;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		this.parent = parent;
		if (this.list != null && list.size() > 0) {
			int count = parent.getCount();
			// More rows than entries is taken as one header and one footer; with 5 entries and 7
			// rows, pos 3 becomes index 2, while pos 0 and 6 are ignored.
			if (count > list.size()) {// 存在头和尾
				if (pos != 0 && pos != count - 1) {
					pos -= 1;
				} else {
					return false;
				}
			}
			this.position = pos;

			new AlertDialog.Builder(context).setMessage("确定要删除吗？")
					.setPositiveButton("确定", new MyClickListener(parent))
					.setNegativeButton("取消", null).create().show();
		}

		// Returning true consumes the long press, so no regular item click follows it.
		return true;
	}

	class MyClickListener implements DialogInterface.OnClickListener {

		View view;

		MyClickListener(View view) {
			this.view = view;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Entries of any other type are left untouched; local types are removed immediately,
			// remote ones only in the handler.
			Object object = list.get(position);
			if (object instanceof Order) {
				Order order = (Order) object;
				pDialog = ProgressDialog.show(context, "", "正在删除...");
				Request request = new Request(OrderDelegate.class,
						HttpManager.orderDelegate, "delOrder",
						new Class[] { long.class },
						new Object[] { order.getId() }, 0);
				HttpManager.getInstance().sendAsynRequest(request, handler);
			}

			if (object instanceof StaticCoupon) {
				StaticCoupon staticCoupon = (StaticCoupon) object;
				// Removes the stored coupon and its cached images from both image folders before
				// dropping it from the list.
				StaticCouponUtils.delete(context, staticCoupon.getCouponId());
				ImageUtils.getInstance().deleteImg(
						"/dorranix/images/coupon/smalle",
						staticCoupon.getCouponId());
				ImageUtils.getInstance().deleteImg(
						"/dorranix/images/coupon/validate",
						staticCoupon.getCouponId());
				list.remove(position);
				baseAdapter.notifyDataSetChanged();
				view.invalidate();
			}

			if (object instanceof ShopListDTO) {
				ShopListDTO shop = (ShopListDTO) object;
				pDialog = ProgressDialog.show(context, "", "正在删除...");
				Request request = new Request(RelationDelegate.class,
						HttpManager.relationDelegate, "cancelFavShop",
						new Class[] { int.class },
						new Object[] { shop.getId() }, 0);
				HttpManager.getInstance().sendAsynRequest(request, handler);
			}

			if (object instanceof LatestCoupon) {
				LatestCoupon latestCoupon = (LatestCoupon) object;
				LatestCouponUtils.delete(context, latestCoupon.getShopId());
				ImageUtils.getInstance().deleteImg(
						"/dorranix/images/coupon/smalle", latestCoupon.getShopId());
				list.remove(position);
				baseAdapter.notifyDataSetChanged();
				view.invalidate();
			}

		}

	}

}
