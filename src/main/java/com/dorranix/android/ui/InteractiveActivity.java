/*
 * Shows the user's chat-style conversation with the service. It fetches pages of ten messages
 * through HttpManager, sends new messages and shows the server's immediate reply, and lets
 * tappable replies open other screens. Every server reply lands in the single handler, which
 * dispatches on msg.arg1. feedbackList is the shared state: each fetched page is merged into it,
 * sorted by time, and the whole view list is rebuilt from it. A successful send appends two local
 * entries and raises reCount, so the next page fetch can skip the entries it would otherwise
 * repeat.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.background.delegate.IndexDelegate;
import com.dorranix.background.delegate.InteractiveDelegate;
import com.dorranix.background.delegate.OrderDelegate;
import com.dorranix.background.dto.CouponListDTO;
import com.dorranix.background.dto.ShopDetailDTO;
import com.dorranix.background.entity.Act;
import com.dorranix.background.entity.Feedback;
import com.dorranix.background.entity.Order;
import com.dorranix.background.entity.Request;
import com.dorranix.background.util.Paginated;
import com.dorranix.background.util.Result;
import com.mobclick.android.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class InteractiveActivity extends Activity implements View.OnClickListener {
	/**
	 * Request tags: each Request carries one, and the handler matches msg.arg1 against it to know
	 * which call a success reply belongs to.
	 */
	private static final int GET_FEEDBACK = 33;
	private static final int SEND_FEEDBACK = 34;
	private static final int JUMP_ACT = 35;
	private static final int JUMP_SHOP = 36;
	private static final int JUMP_COUPON = 37;
	private static final int JUMP_TYPE = 38;
	private static final int JUMP_CHAIN = 39;

	/**
	 * Page number last requested, starting at 1; lookNextButton increments it before asking for
	 * that page, and the handler compares count * 10 with the server's total.
	 */
	private int count = 1;
	/**
	 * 上次获取后发送使服务器列表新增的条数（每条消息及其回复各一条）
	 */
	private int reCount = 0;
	private LinearLayout contentLinearLayout;
	private Button sendButton;
	private Button lookNextButton;
	private EditText contentEditText;
	private ProgressDialog dialog;
	private List<Feedback> feedbackList;
	private LayoutInflater inflater;
	private ImageButton backButton;
	private ScrollView scrollView;
	private View loaddataLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_dorranix_layout);

		feedbackList = new ArrayList<Feedback>();

		contentLinearLayout = (LinearLayout) findViewById(R.id.contentLinearLayout);
		sendButton = (Button) findViewById(R.id.sendButton);
		lookNextButton = (Button) findViewById(R.id.lookNextButton);
		loaddataLayout = findViewById(R.id.loadDataLayout1);
		contentEditText = (EditText) findViewById(R.id.contentTextView);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		backButton = (ImageButton) findViewById(R.id.backButton);

		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		lookNextButton.setOnClickListener(this);

		inflater = LayoutInflater.from(this);
		Request req = new Request(InteractiveDelegate.class,
				HttpManager.interactiveDelegate, "findMyInteractives",
				new Class[] { int.class, int.class }, new Object[] { 1, 10 },
				GET_FEEDBACK);
		// The first page's reply arrives tagged GET_FEEDBACK, and the handler then hides
		// loadDataLayout1 and shows the scroll view.
		HttpManager.getInstance().sendAsynRequest(req, handler);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Setting the list to null makes the handler drop any reply that arrives after the screen
		// is gone, since it returns at once when feedbackList is null.
		if (feedbackList != null) {
			feedbackList.clear();
			feedbackList = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.sendButton) {
			String str = contentEditText.getText().toString();
			// An empty field only shows a toast and sends nothing; text made only of spaces is
			// still sent as-is.
			if (str != null && !"".equals(str)) {
				// The handler dismisses this dialog on any reply, success or failure.
				dialog = ProgressDialog.show(this, "", "正在提交数据...");
				Feedback fb = new Feedback();
				fb.setContent(str);
				fb.setUser_id(CommonUtils.currentUser.getId());
				// 5: 用户发送的消息
				fb.setType(5);

				Request req = new Request(InteractiveDelegate.class,
						HttpManager.interactiveDelegate, "makeInteractive",
						new Class[] { Feedback.class }, new Object[] { fb },
						SEND_FEEDBACK);
				HttpManager.getInstance().sendAsynRequest(req, handler);
			} else {
				Toast.makeText(this, "亲，发送的内容不能为空噢！", Toast.LENGTH_SHORT)
						.show();
			}
		}

		if (id == R.id.backButton) {
			finish();
		}

		if (id == R.id.lookNextButton) {
			// The page number advances before the request is sent, and it is not rolled back if
			// the request fails.
			count++;
			dialog = ProgressDialog.show(this, "", "正在获取数据(O(∩_∩)O)...");
			Request req = new Request(InteractiveDelegate.class,
					HttpManager.interactiveDelegate, "findMyInteractives",
					new Class[] { int.class, int.class }, new Object[] { count,
							10 }, GET_FEEDBACK);
			HttpManager.getInstance().sendAsynRequest(req, handler);
		}

		/** 点击回复消息查看跳转到对应的页面 */
		if (id == R.id.linearLayout) {
			// These tags are set in the handler's rebuild loop, and only on bubbles whose jump
			// type is above zero, so only those bubbles reach this branch.
			int jump_type = (Integer) v.getTag(R.id.jump_type_id);
			int jump_id = (Integer) v.getTag(R.id.jump_id);
			// Types 2, 4 and 5 start a screen at once with jump_id. Types 1 and 3 first fetch
			// data, and the handler starts the screen when the JUMP_ACT or JUMP_COUPON reply
			// arrives. Any other value does nothing.
			switch (jump_type) {
			case 1: // 活动
				dialog = ProgressDialog.show(this, "", "正在获取数据...");
				Request req = new Request(IndexDelegate.class,
						HttpManager.indexDelegate, "findActById",
						new Class[] { int.class }, new Object[] { jump_id },
						JUMP_ACT);
				HttpManager.getInstance().sendAsynRequest(req, handler);
				break;
			case 2: // 商家
				Intent intent = new Intent(this, ShopIndexActivity.class);
				intent.putExtra("shopId", jump_id);
				startActivity(intent);
				break;
			case 3: // 优惠券
				dialog = ProgressDialog.show(this, "", "正在获取数据...");
				Request req1 = new Request(OrderDelegate.class,
						HttpManager.orderDelegate, "getOrderDetail",
						new Class[] { int.class }, new Object[] { jump_id },
						JUMP_COUPON);
				HttpManager.getInstance().sendAsynRequest(req1, handler);
				break;
			case 4: // 类型
				Intent intent1 = new Intent(this,
						OrdinarilyCouponActivity.class);
				intent1.putExtra("typeId", jump_id);
				startActivity(intent1);
				break;
			case 5: // 连锁店
				Intent intent2 = new Intent(this, ShopChainsActivity.class);
				intent2.putExtra("shopId", jump_id);
				startActivity(intent2);
				break;
			}
		}
	}

	/** 服务器返回的消息对象 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// onDestroy nulls feedbackList, so this check stops replies that arrive after
			// destruction from touching views.
			if(feedbackList == null){
				return;
			}

			// Runs for every reply to a screen not yet destroyed, success or error, so the loading
			// view and any progress dialog never stay up after a response.
			loaddataLayout.setVisibility(View.GONE);
			if (!scrollView.isShown())
				scrollView.setVisibility(View.VISIBLE);

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case CommonUtils.WHAT_SUCCESS: // 请求成功
				Object obj = msg.obj;
				int arg = msg.arg1;
				if (arg == GET_FEEDBACK) {
					if (obj == null) {
						Toast.makeText(InteractiveActivity.this, "亲，你还没有联系过指优。",
								Toast.LENGTH_SHORT).show();
						lookNextButton.setVisibility(View.GONE);
					} else {
						@SuppressWarnings("unchecked")
						Paginated<Feedback> pag = (Paginated<Feedback>) obj;

						List<Feedback> list = pag.getData();
						// Example: with 25 messages on the server, count 2 gives 20 < 25, so the
						// button stays; count 3 gives 30 >= 25, so it is hidden.
						if (count * 10 >= pag.getCount()) {
							lookNextButton.setVisibility(View.GONE);
						} else {
							lookNextButton.setVisibility(View.VISIBLE);
						}
						// On an empty page the list and views stay as they were, and only the
						// toast is shown.
						if (list.size() != 0) {
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");

							// Each message sent since the last fetch moved the server's list by
							// two (the message and its reply), so the first reCount entries of
							// this page are already shown and are dropped; what this page can't
							// cover is dropped from the next one. On an empty page this step is
							// skipped and reCount is kept.
							while (reCount > 0 && list.size() > 0) {
								list.remove(0);
								reCount--;
							}

							feedbackList.addAll(list);

							// Sorting after the merge keeps the display chronological even when
							// the locally added send/reply entries sit among server entries.
							sort(feedbackList);

							// The whole list is rebuilt from feedbackList, so the bubbles added
							// locally after a send are drawn again from their copies there.
							contentLinearLayout.removeAllViewsInLayout();
							// Type 6 is drawn as the service's bubble on the left and type 5 as
							// the user's bubble on the right. Any other type keeps the layout's
							// default gravity and background.
							for (Feedback feedback : feedbackList) {
								View v = inflater.inflate(
										R.layout.interactive_listitem, null);
								TextView userName = (TextView) v
										.findViewById(R.id.userName);
								TextView commentText = (TextView) v
										.findViewById(R.id.commentText);
								TextView commentTime = (TextView) v
										.findViewById(R.id.commentTime);
								View linearLayout = v
										.findViewById(R.id.linearLayout);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								int type = feedback.getType();
								if (type == 6) {
									userName.setText("小U：");
									params.gravity = Gravity.LEFT;
									linearLayout.setLayoutParams(params);
									linearLayout
											.setBackgroundResource(R.drawable.chatfrom_bg_normal);
								} else if (type == 5) {
									userName.setText("我：");
									params.gravity = Gravity.RIGHT;
									linearLayout.setLayoutParams(params);
									linearLayout
											.setBackgroundResource(R.drawable.chatto_bg_normal);
								}

								int jumpType = feedback.getJump_type();
								// Only bubbles with a positive jump type get the arrow and a click
								// listener, and the click goes back to onClick with the tags set
								// here.
								if (jumpType > 0) {
									View arrowButton = v
											.findViewById(R.id.arrowButton);
									arrowButton.setVisibility(View.VISIBLE);
									linearLayout.setTag(R.id.jump_type_id, jumpType);
									linearLayout.setTag(R.id.jump_id,
											feedback.getJump_id());
									linearLayout.setOnClickListener(InteractiveActivity.this);
								}

								commentText.setText(feedback.getContent());
								commentTime.setText(dateFormat.format(feedback
										.getTime()));

								contentLinearLayout.addView(v);
							}
							contentLinearLayout.invalidate();
						} else {
							Toast.makeText(InteractiveActivity.this, "亲，你还没有联系过指优。",
									Toast.LENGTH_SHORT).show();
						}
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}

				if (arg == SEND_FEEDBACK) {
					if (obj == null) {
						Toast.makeText(InteractiveActivity.this,
								"亲，服务器出了一点小问题，请您稍后再试...%>_<%。",
								Toast.LENGTH_SHORT).show();
					} else {
						Result result = (Result) obj;
						// Only code 0 counts as sent. The reply text is shown from result.getMsg()
						// without fetching again, and reCount remembers the two extra entries for
						// the next page fetch.
						if (result.getCode() == 0) {
							reCount += 2;
							View v = inflater.inflate(
									R.layout.interactive_listitem, null);
							View linearLayout = v
									.findViewById(R.id.linearLayout);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							params.gravity = Gravity.RIGHT;
							TextView userName = (TextView) v
									.findViewById(R.id.userName);
							TextView commentText = (TextView) v
									.findViewById(R.id.commentText);
							TextView commentTime = (TextView) v
									.findViewById(R.id.commentTime);

							userName.setText("我：");
							// The bubble takes the field's text when the reply arrives. That is
							// the sent text unless the user edited the field while the request was
							// pending.
							commentText.setText(contentEditText.getText()
									.toString());
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							commentTime.setText(dateFormat.format(new Date()));
							linearLayout.setLayoutParams(params);
							linearLayout
									.setBackgroundResource(R.drawable.chatto_bg_normal);

							/** 显示回复框 */
							View uv = inflater.inflate(
									R.layout.interactive_listitem, null);
							View linearLayout2 = uv
									.findViewById(R.id.linearLayout);
							LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							params2.gravity = Gravity.LEFT;
							TextView uName = (TextView) uv
									.findViewById(R.id.userName);
							TextView ucommentText = (TextView) uv
									.findViewById(R.id.commentText);
							TextView ucommentTime = (TextView) uv
									.findViewById(R.id.commentTime);

							linearLayout2.setLayoutParams(params2);
							linearLayout2
									.setBackgroundResource(R.drawable.chatfrom_bg_normal);
							uName.setText("小U：");
							ucommentText.setText(result.getMsg());
							ucommentTime.setText(dateFormat.format(new Date()));

							contentLinearLayout.addView(v);
							contentLinearLayout.addView(uv);
							contentLinearLayout.invalidate();
							// These copies carry the device clock time, so sort() places them
							// among server entries by local time.
							Feedback sent = new Feedback();
							sent.setType(5);
							sent.setContent(commentText.getText().toString());
							sent.setTime(new Date());
							feedbackList.add(sent);
							Feedback reply = new Feedback();
							reply.setType(6);
							reply.setContent(result.getMsg());
							reply.setTime(new Date());
							feedbackList.add(reply);
							// The field is cleared only when the code is 0; for any other code the
							// text stays in the field and nothing is added.
							contentEditText.setText("");
						}
					}
				}

				/** 获取跳转到活动的数据 */
				if (arg == JUMP_ACT) {
					if (obj == null) {
						Toast.makeText(InteractiveActivity.this,
								"亲，服务器出了一点小问题，请您稍后再试...%>_<%。",
								Toast.LENGTH_SHORT).show();
					} else {
						Act act = (Act) obj;
						Intent intent = new Intent(InteractiveActivity.this,
								ShopActWebviewActivity.class);
						intent.putExtra("url", act.getUrl());
						intent.putExtra("content", act.getShare_content());
						startActivity(intent);
					}
				}
				/** 获取跳转到优惠券的数据 */
				if (arg == JUMP_COUPON) {
					if (obj == null) {
						Toast.makeText(InteractiveActivity.this,
								"亲，服务器出了一点小问题，请您稍后再试...%>_<%。",
								Toast.LENGTH_SHORT).show();
					} else {
						Result result = (Result) obj;
						Order order = (Order) result.getAttribute("order");
						ShopDetailDTO detailDTO = (ShopDetailDTO) result
								.getAttribute("shopDetail");
						Intent intent = new Intent(InteractiveActivity.this,
								CouponInfoActivity.class);
						// Only the first coupon in the shop detail supplies the coupon name and
						// the validity dates.
						CouponListDTO coupon = detailDTO.getCoupons().get(0);

						intent.putExtra("shopName", detailDTO.getName());
						intent.putExtra("couponId", order.getCoupon_id());
						intent.putExtra("capita", detailDTO.getCapita());
						intent.putExtra("mobile", detailDTO.getMobile());
						intent.putExtra("address", detailDTO.getAddress());
						intent.putExtra("description",
								detailDTO.getDescription());
						intent.putExtra("shopType", detailDTO.getType_name());
						intent.putExtra("type", detailDTO.getType());
						intent.putExtra("couponName", coupon.getName());
						intent.putExtra("shopId", detailDTO.getId());

						Date startDate = coupon.getStart_time();
						Date endDate = coupon.getEnd_time();
						// When both dates are present they are shown as "yyyy.MM.dd-yyyy.MM.dd".
						// If either one is missing, the fixed text for an unlimited period is sent
						// instead.
						if (startDate != null && endDate != null) {
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"yyyy.MM.dd");
							intent.putExtra("couponUseLife", dateFormat
									.format(startDate)
									+ "-"
									+ dateFormat.format(endDate));
						} else {
							intent.putExtra("couponUseLife", "长期有效");
						}

						intent.putExtra("isImage", detailDTO.isImage());

						startActivity(intent);
					}
				}
				if (arg == JUMP_TYPE) {
					if (obj == null) {
						Toast.makeText(InteractiveActivity.this,
								"亲，服务器出了一点小问题，请您稍后再试...%>_<%。",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case CommonUtils.WHAT_FAIL: // 请求出错
				Toast.makeText(InteractiveActivity.this, "亲，获取数据的时候出了一点小问题，请稍候再试吧...",
						Toast.LENGTH_SHORT).show();
				// "look next" keeps its state: an error reply doesn't tell which request failed,
				// and a failed send or jump leaves the pages as they were.
				break;
			}
		}
	};

	/** 按时间升序排序 */
	public void sort(List<Feedback> feedbacks) {
		// Sorts in ascending order by time and returns 0 for equal times. Collections.sort is
		// stable, so ties keep their order in the list. Every entry needs a non-null time for the
		// comparison.
		Collections.sort(feedbacks, new Comparator<Feedback>() {
			public int compare(Feedback object1, Feedback object2) {
				Date dt1 = object1.getTime();
				Date dt2 = object2.getTime();
				if (dt1.after(dt2)) {
					return 1;
				} else if (dt1.before(dt2)) {
					return -1;
				} else {
					return 0;
				}
			}
		});
	}
}
