package com.fendatro.sdk.dialog.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fendatro.demo.eventbus.RedPointShowEvent;
import de.greenrobot.event.EventBus;
import com.fendatro.sdk.activity.CommonWebActivity;
import com.fendatro.sdk.adapter.CommonAdapter;
import com.fendatro.sdk.adapter.ViewHolder;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.BaseData;
import com.fendatro.sdk.model.NoticeBean;
import com.fendatro.sdk.net.http.Callback;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.RUtils;

/**
 * Notice list whose rows turn orange when unread and grey when read. Its data arrives as a
 * NoticeBean event, not from a request made here.
 */
public class NoticeListFragment extends Fragment {


	private WebView fendatro_wv_notice;
	private View mConvertView;
	private Context mContext;
	private CommonAdapter<NoticeBean.DataBean> commonAdapter;
	private ListView listView;
	private String urlHead;
	private String noticeUrl;
	private final int READ = 1;
	private final int NOREAD = 0;
	/**
	 * Both onAttach overloads store the context, because older platforms call only the Activity
	 * form.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext=context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext=activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		// The inflated view is cached across view recreation, but initView still runs each time
		// and rebuilds the adapter.
		if (mConvertView == null) {
			mConvertView = inflater.inflate(RUtils.addRInfo("layout","fendatro_fragment_notice_list"), null);
		}
		// 缓存的mConvertView已经有parent了，需要从parent删除，否则报如下异常：
		// The specified child already has a parent. You must call
		// removeView() on the child's parent first.
		ViewGroup parent = (ViewGroup) mConvertView.getParent();
		if (parent != null) {
			parent.removeView(mConvertView);
		}
		initView();

		return mConvertView;
	}


	private void initView() {
		listView = (ListView) mConvertView.findViewById(RUtils.addRInfo("id","listView"));
		if (listView != null) {
			listView.setBackgroundColor(0xffffffff);
			// Matching the cache hint to the white background keeps rows from flashing dark while
			// scrolling.
			listView.setCacheColorHint(0xffffffff);
			listView.setVerticalFadingEdgeEnabled(false);//设置垂直边框是否渐变
			listView.setHorizontalFadingEdgeEnabled(false);//设置水平边框是否渐变
		}

		commonAdapter = new CommonAdapter<NoticeBean.DataBean>(mContext, RUtils.addRInfo("layout","fendatro_item_notice")) {
			@Override
			public void convert(ViewHolder holder, NoticeBean.DataBean item, int position, View itemView) {
				holder.setText(RUtils.addRInfo("id","fendatro_tv_time"),item.getTdate());
				holder.setText(RUtils.addRInfo("id","fendatro_tv_title"),item.getTitle());
				// Only 0 and 1 set a colour. Any other read value keeps whatever colour the
				// recycled row last had.
				if(item.getRead()==NOREAD){
					Log.i("第"+position+"条消息未读");
					holder.setTextColor(RUtils.addRInfo("id","fendatro_tv_time"),0xffff9a17);
					holder.setTextColor(RUtils.addRInfo("id","fendatro_tv_title"),0xffff9a17);
				}else if(item.getRead()==READ){
					Log.i("第"+position+"条消息已读");
					holder.setTextColor(RUtils.addRInfo("id","fendatro_tv_time"),0xff616161);
					holder.setTextColor(RUtils.addRInfo("id","fendatro_tv_title"),0xff616161);
				}
			}
		};

		listView.setAdapter(commonAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final NoticeBean.DataBean item = (NoticeBean.DataBean) parent.getAdapter().getItem(position);
				// The page opens at once. The read report runs independently, and its failure is
				// only logged.
				mContext.startActivity(new Intent(mContext, CommonWebActivity.class).putExtra("url",item.getURL()));
				HttpUtils.getInstance().postBASE_URL()
						.addDo("notice_read")
						.addParams("notice_id",item.getNotice_id())
						.build()
						.execute(new Callback<BaseData>(BaseData.class) {
							@Override
							protected void onError(int code, String msg) {
								Log.e("已读消息上报成功onError : " + code);
							}

							@Override
							protected void onNext(BaseData result) {
								Log.i("已读消息上报成功 : " + item.getNotice_id());
								item.setRead(READ);
								EventBus.getDefault().post(new RedPointShowEvent("0"));
								if (commonAdapter != null) {
									commonAdapter.notifyDataSetChanged();
								}
							}
						});
			}
		});
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * A null event is ignored. Otherwise the adapter's rows are replaced with the event's data.
	 */
	public void onEventMainThread(NoticeBean event) {
		if (event!=null){
			commonAdapter.setDatas(event.getData());
		}
	}
}
