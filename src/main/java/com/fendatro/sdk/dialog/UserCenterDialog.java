package com.fendatro.sdk.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendatro.SDK;
import com.fendatro.demo.eventbus.AccountChangeEvent;
import com.fendatro.demo.eventbus.AccountUpgradeEvent;
import com.fendatro.demo.eventbus.RedPointShowEvent;
import de.greenrobot.event.EventBus;
import com.fendatro.sdk.activity.CommonWebActivity;
import com.fendatro.sdk.adapter.CommonAdapter;
import com.fendatro.sdk.adapter.ViewHolder;
import com.fendatro.sdk.dialog.callback.LogOutListern;
import com.fendatro.sdk.floatView.FloatView;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.model.NoticeBean;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.net.http.Callback;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.utils.SPUtils;
import com.fendatro.view.TitleView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Bottom-left dialog with four fixed entries (account, service, gift, logout). The float view is
 * hidden while it shows and is restored on dismiss unless the account dialog reported a logout.
 */
public class UserCenterDialog extends BaseDialogFragment implements View.OnClickListener , AdapterView.OnItemClickListener{


	private TitleView fendatro_user_center_banner_tv;
	private TextView fendatro_user_center_account;


	private String time;
	private ImageView fendatro_iv_personicon;
	private ImageView fendatro_iv_red_dot;
	private TextView fendatro_tv_account;
	private TextView fendatro_tv_user_account, fendatro_tv_gift_bag, fendatro_tv_forum, fendatro_tv_customer_service, fendatro_tv_official_website, fendatro_tv_announcement;
	private ImageView fendatro_iv_close_dia;
	private LinearLayout fendatro_ll_top;
	private boolean isLogOut=false;
	private ListView fendatro_user_center_lv;
	private String[] datasArrays = new String[]{"账号","客服","礼包","注销"};
	private ArrayList<String> datas;
	private CommonAdapter<String> adapter;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().getAttributes().windowAnimations = RUtils.addRInfo(mContext,"style", "FragmentDialogAnimation");
	}

	@Override
	public void onStart() {
		super.onStart();
		DisplayMetrics outMetrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		if (getDialog() != null && getDialog().getWindow() != null){
			Window win = getDialog().getWindow();
			WindowManager.LayoutParams params = win.getAttributes();
			params.gravity = Gravity.BOTTOM | Gravity.LEFT;
			win.setAttributes(params);
			// In landscape both sizes come from the height: on 1920x1080 the dialog is 918x972. In
			// portrait, 1080x1920 gives 756x1824.
			if (outMetrics.widthPixels>outMetrics.heightPixels){
				getDialog().getWindow().setLayout((int) (outMetrics.heightPixels * 0.85), (int) (outMetrics.heightPixels * 0.9));
			}else {
				getDialog().getWindow().setLayout((int) (outMetrics.widthPixels * 0.7), (int) (outMetrics.heightPixels * 0.95));
			}
		}
	}


	@Override
	public String getLayoutId() {
		return "fendatro_dialog_user_center_n";
	}


	@Override
	public void initView(View mConvertView) {
		// Paired with unregister in onDestroyView. Both onEvent handlers below depend on this
		// registration.
		EventBus.getDefault().register(this);
		fendatro_user_center_banner_tv = (TitleView) mConvertView.findViewById(RUtils.addRInfo("id", "fendatro_user_center_banner_tv"));
		fendatro_user_center_banner_tv.setText("账号");
		fendatro_user_center_account = (TextView) mConvertView.findViewById(RUtils.addRInfo("id", "fendatro_user_center_account"));
		fendatro_user_center_account.setText(SDK.getInstance().getUser().getUsername());
		fendatro_iv_red_dot = (ImageView) mConvertView.findViewById(RUtils.addRInfo("id", "fendatro_iv_red_dot"));

		// List order is tied to the position checks in convert and onItemClick. Reordering
		// datasArrays means updating both.
		datas = new ArrayList<>(Arrays.asList(datasArrays));
		fendatro_user_center_lv = (ListView) mConvertView.findViewById(RUtils.addRInfo("id", "fendatro_user_center_lv"));
		adapter = new CommonAdapter<String>(mContext, RUtils.addRInfo("layout", "fendatro_item_account")) {
			@Override
			public void convert(ViewHolder holder, String s, int position, View itemView) {
				holder.setText(RUtils.addRInfo("id","fendatro_account_tv"),s);
				if (position==0){
					holder.setImageResource(RUtils.addRInfo("id","fendatro_account_iv"),RUtils.addRInfo("drawable","fendatro_account_account"));
				}
				if (position==1){
					holder.setImageResource(RUtils.addRInfo("id","fendatro_account_iv"),RUtils.addRInfo("drawable","fendatro_account_service"));
				}
				if (position==2){
					holder.setImageResource(RUtils.addRInfo("id","fendatro_account_iv"),RUtils.addRInfo("drawable","fendatro_account_gift"));
				}
				if (position==3){
					holder.setImageResource(RUtils.addRInfo("id","fendatro_account_iv"),RUtils.addRInfo("drawable","fendatro_account_logout"));
				}
			}
		};
		adapter.setDatas(datas);
		fendatro_user_center_lv.setAdapter(adapter);
		// Clearing the divider also zeroes its height, so the 30px gap must be set afterwards to
		// keep rows spaced.
		fendatro_user_center_lv.setDivider(null);
		fendatro_user_center_lv.setDividerHeight(30);
		fendatro_user_center_lv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any position other than 0 to 2 falls through to logout.
		if (position==0){
			AccountDialog accountDialog=new AccountDialog();
			accountDialog.setLogOutListern(new LogOutListern() {
				@Override
				public void logOut() {
					// Must be set before dismiss() so onDismiss skips resuming the float view.
					isLogOut=true;
					dismiss();
				}
			});
			accountDialog.show(getFragmentManager(),"accountDialog");
		}else if (position==1){
			new ContactCustomerServicesDialog().show(mContext.getFragmentManager(),"contactCustomerServicesDialog");
		}else if (position==2){
			new GiftBagDialog ().show(getFragmentManager(), "giftBagDialog");
		}else {
			// Only a successful "unlogin" reports result 8, turns off auto-login and dismisses. On
			// error the dialog stays open. isLogOut is not set here, so the float view resumes.
			HttpUtils.getInstance().postBASE_URL()
					.addDo("unlogin")
					.isShowprogressDia(mContext,true, "正在注销").build()
					.execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
						@Override
						protected void onNext(LoginReturn lr) {
							SDK.getInstance().onResult(8, "logout success");
							SPUtils.put(mContext,"isautologin",false);
							dismiss();
						}
					});
		}
	}

	/**
	 * Asks for the unread notice count and shows the red dot only when it is above zero.
	 */
	private void initRedPoint() {
		HttpUtils.getInstance().postBASE_URL()
				.addDo("get_gg")
				.addParams("type", "0")
				.build()
				.execute(new Callback<NoticeBean>(NoticeBean.class) {
					@Override
					protected void onError(int code, String msg) {
						Log.e("未读消息数量onError:" + code);
					}

					@Override
					protected void onNext(NoticeBean result) {
						Log.e("未读消息数量:" + result.getNums());
						if (result.getNums() > 0) {
							fendatro_iv_red_dot.setVisibility(View.VISIBLE);
						} else {
							fendatro_iv_red_dot.setVisibility(View.GONE);
						}
					}
				});
	}

	private void startWeb(String title, String url) {
		mContext.startActivity(new Intent(mContext, CommonWebActivity.class).putExtra("url",url));
	}


	/**
	 * Hides the float view whenever this dialog is shown.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
		FloatView.getInstance().ondismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if(!isLogOut){
			FloatView.getInstance().resumePop();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Only a read value of "0" triggers a recount. NoticeListFragment posts this after a read
	 * report succeeds.
	 */
	public void onEvent(RedPointShowEvent event) {
		if (event.getRead().equals("0")) {
			initRedPoint();
		}
	}
	public void onEvent(AccountUpgradeEvent event){
		dismiss();
	}

	/**
	 * The method name has this EventBus deliver it on the main thread.
	 */
	public void onEventMainThread(AccountChangeEvent event){
		dismiss();
	}

}
