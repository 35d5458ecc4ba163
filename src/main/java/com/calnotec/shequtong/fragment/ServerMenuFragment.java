/*
 * Builds the service menu out of five grids. Each grid is backed by a list of icon-and-title
 * items, made by pairing a fixed icon array with a string array resource. onCreateView inflates
 * the layout, and initView finds the grids and refills the lists. initData then attaches adapters
 * and click handlers. Each click handler maps a grid position to a web page opened through
 * UIHelper.startWebView. A position with no page shows a toast with that item's title and a notice
 * that it is still being connected.
 */
package com.calnotec.shequtong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.adapter.ServerItemAdapter;
import com.calnotec.shequtong.bean.ServerZhengShu;
import com.calnotec.shequtong.utils.UIHelper;
import com.calnotec.shequtong.utils.ValuesUtil;
import com.calnotec.shequtong.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务窗口 fragment
 */
public class ServerMenuFragment extends BaseFragment {
	/**
	 * Root of the inflated layout, kept from onCreateView.
	 */
	View view;
	/**
	 * The five lists are filled by initView and handed to the grid adapters in setData. Each click
	 * handler reads its title from the matching list by position. initView empties them first, since
	 * the tab host creates the view again on the same instance.
	 */
	List<ServerZhengShu> listZhenShu = new ArrayList<ServerZhengShu>();
	List<ServerZhengShu> listYuYueShenBao = new ArrayList<ServerZhengShu>();
	List<ServerZhengShu> listLongHuaMinsheng = new ArrayList<ServerZhengShu>();
	List<ServerZhengShu> listBianminFuwu = new ArrayList<ServerZhengShu>();
	List<ServerZhengShu> listTuiJian = new ArrayList<ServerZhengShu>();
	/**
	 * Assigned in initWidget; setData and setItemClick use them, so they are null until initView
	 * has run.
	 */
	MyGridView gv_zhengjian, gv_yuyueshenbao, gv_longhuaminsheng, gv_bianminfuwu, gv_tuijian;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_server, null);
		initView(view);
		// Must follow initView: setData uses the grid fields, and the adapters take the lists that
		// initView has just filled.
		initData();
		return view;
	}

	private void initData() {
		setData();
		setItemClick();
	}

	private void setItemClick() {
		// Recommended grid: positions 0 to 14 each open a page. This covers all 15 icons set in
		// initTuiJian, so the default toast is reached only if that list grows.
		gv_tuijian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					UIHelper.startWebView(context, "http://m.kuaidi100.com/");
					break;
				case 1:
					UIHelper.startWebView(context, "http://www.szzfgjj.com/fzgn/zfcq/ ");
					break;
				case 2:
					UIHelper.startWebView(context, "http://wap.91160.com/");
					break;
				case 3:
					UIHelper.startWebView(context, "http://121.15.13.49:8080/sztnet/qrycard.jsp");
					break;
				case 4:
					UIHelper.startWebView(context,
							"http://wxcity.fundway.net:8081/jmt.wx.web/vehicleIllegal.html");
					break;
				case 5:
					UIHelper.startWebView(context, "http://web.chelaile.net.cn/ch5/#!/linearound");
					break;
				case 6:
					UIHelper.startWebView(
							context,
							"https://szgdwx.sz.csg.cn/PublicServer/powerrate/powerrate!powerRateVkont.action?openId=OPEN_ID_PLACEHOLDER");
					break;
				case 7:
					UIHelper.startWebView(context, "http://183.237.254.43/query_illegaldriver");
					break;
				case 8:
					UIHelper.startWebView(context, "http://yysl.sz3e.com/cityserver/");
					break;
				case 9:
					UIHelper.startWebView(context,
							"http://szjj.u-road.com/szjj/index.php/citybusiness/chooseArea");
					break;
				case 10:
					UIHelper.startWebView(
							context,
							"http://mainten.televehicle.com/highwaystatus/getRoadListForRegion.action?regionId=0");
					break;
				case 11:
					UIHelper.startWebView(context,
							"http://wxcity.fundway.net:8081/jmt.wx.web/vehicleInfo.html");
					break;
				case 12:
					UIHelper.startWebView(context, "http://183.62.146.244:8081/index_uc.htm");
					break;
				case 13:
					UIHelper.startWebView(
							context,
							"http://dianhua.118114.cn:8088/yp114/index.do?channelno=211&type=0&cityName=%E6%B7%B1%E5%9C%B3");
					break;
				case 14:
					UIHelper.startWebView(context, "http://wx.sva.org.cn/site/xiangmu.jsp?entry=wxcity");
					break;
				default:
					// The title is looked up by position in the same list the adapter shows, so
					// the position stays within the list.
					Toast.makeText(context, listTuiJian.get(position).getTitles() + "正在对接中...",
							Toast.LENGTH_SHORT).show();
					break;
				}

			}
		});
		// Certificates grid of 12 items: positions 7, 8 and 9 open pages, with 8 and 9 opening the
		// same address. Positions 0 to 6, 10 and 11 fall to the toast.
		gv_zhengjian.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 7:
					UIHelper.startWebView(context,
							"http://wxcity.fundway.net:8081/jmt.wx.web/vehicleIllegal.html");
					break;
				case 8:
					UIHelper.startWebView(context, "http://183.237.254.43/reservation");
					break;
				case 9:
					UIHelper.startWebView(context, "http://183.237.254.43/reservation");
					break;
				default:
					Toast.makeText(context, listZhenShu.get(position).getTitles() + "正在对接中...",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		// All four items of this grid only show the toast with their title.
		gv_yuyueshenbao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Toast.makeText(context, listYuYueShenBao.get(position).getTitles() + "正在对接中...",
						Toast.LENGTH_SHORT).show();
			}
		});
		// Eight items: positions 2 to 7 open pages, and positions 0 and 1 show the toast.
		gv_longhuaminsheng.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 2:
					UIHelper.startWebView(
							context,
							"https://pay.szfesc.cn/wyzf-gateway/wechatGsInfos?mechCode=000000000002&showwxpaytitle=1&openId=OPEN_ID_PLACEHOLDER");
					break;
				case 3:
					UIHelper.startWebView(context, "http://www.szgs.gov.cn/col/col1266/index.html");
					break;
				case 4:
					UIHelper.startWebView(
							context,
							"http://wxswj.szds.gov.cn/wxswj/work/wxpt/wxpt06/index.jsp?wx_city=%E6%B7%B1%E5%9C%B3");
					break;
				case 5:
					UIHelper.startWebView(context, "http://210.76.66.108/hyyy/wsyy/main.jsp");
					break;
				case 6:
					UIHelper.startWebView(context, "http://typhoon.zjwater.gov.cn/wap.htm");
					break;
				case 7:
					UIHelper.startWebView(context, "http://zfb.ipe.org.cn/index.html");
					break;
				default:
					Toast.makeText(context, listLongHuaMinsheng.get(position).getTitles() + "正在对接中...",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

		});
		// Ten items: positions 0, 1, 2, 7 and 8 open pages, and positions 3 to 6 and 9 show the
		// toast.
		gv_bianminfuwu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					UIHelper.startWebView(context, "http://wap.91160.com/");
					break;
				case 1:
					UIHelper.startWebView(context, "http://web.chelaile.net.cn/ch5/#!/linearound");
					break;
				case 2:
					UIHelper.startWebView(context, "http://www.szzfgjj.com/fzgn/zfcq/");
					break;
				case 7:
					UIHelper.startWebView(context, "http://121.15.13.49:8080/sztnet/qrycard.jsp");
					break;
				case 8:
					UIHelper.startWebView(context, "http://m.kuaidi100.com/");
					break;
				default:
					Toast.makeText(context, listBianminFuwu.get(position).getTitles() + "正在对接中...",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
	}

	/**
	 * Adapters are rebuilt each time the view is created, over the lists filled by initView.
	 */
	private void setData() {
		gv_zhengjian.setAdapter(new ServerItemAdapter(context, listZhenShu));
		gv_yuyueshenbao.setAdapter(new ServerItemAdapter(context, listYuYueShenBao));
		gv_longhuaminsheng.setAdapter(new ServerItemAdapter(context, listLongHuaMinsheng));
		gv_bianminfuwu.setAdapter(new ServerItemAdapter(context, listBianminFuwu));
		gv_tuijian.setAdapter(new ServerItemAdapter(context, listTuiJian));
	}

	public void initView(View view) {
		initTitleBar(view);

		initWidget(view);
		listTuiJian.clear();
		listZhenShu.clear();
		listYuYueShenBao.clear();
		listLongHuaMinsheng.clear();
		listBianminFuwu.clear();
		// Each init method appends one item per icon, so a list's size is the length of its icon
		// array. Example: 15 icons in initTuiJian give 15 recommended items.
		initTuiJian();
		initZhengjianGridView();
		initYuYueShenBao();
		initLongHuaMingSheng();
		initBianMingFuWu();

	}

	private void initWidget(View view) {
		gv_zhengjian = (MyGridView) view.findViewById(R.id.gv_zhengjian);
		gv_yuyueshenbao = (MyGridView) view.findViewById(R.id.gv_yuyueshenbao);
		gv_longhuaminsheng = (MyGridView) view.findViewById(R.id.gv_minsheng);
		gv_bianminfuwu = (MyGridView) view.findViewById(R.id.gv_bianming);
		gv_tuijian = (MyGridView) view.findViewById(R.id.gv_tuijian);
	}

	/**
	 * Pairs icon i with title i. The string array must hold at least as many entries as there are
	 * icons, or the loop throws ArrayIndexOutOfBoundsException; extra titles are ignored.
	 */
	private void initTuiJian() {// 推荐列表
		int[] icons_tuijian = { R.drawable.ic_kuaidichaxun, R.drawable.ic_gongjijing,
				R.drawable.ic_jiuyiguahao, R.drawable.ic_jiaotong, R.drawable.ic_weizhangchuli,
				R.drawable.ic_jiaotong, R.drawable.ic_shuidian, R.drawable.ic_weizhangchaxun,
				R.drawable.ic_gangouzheng, R.drawable.ic_dianzijingcha, R.drawable.ic_gaoshulukuang,
				R.drawable.ic_jidongchelukuang, R.drawable.ic_tianqichaxun, R.drawable.ic_haomabaishitong,
				R.drawable.ic_volunteer_service };
		String[] titles_tuijian = ValuesUtil.getArray(R.array.service_tuijian_name, "df");
		for (int i = 0; i < icons_tuijian.length; i++) {
			ServerZhengShu zhengShu = new ServerZhengShu();
			zhengShu.setIcons(icons_tuijian[i]);
			zhengShu.setTitles(titles_tuijian[i]);
			listTuiJian.add(zhengShu);
		}
	}

	/**
	 * Ten items, paired by index with the service_bianminfuwu_name array; the click handler's
	 * position cases depend on this order.
	 */
	private void initBianMingFuWu() {
		int[] icons_bianminfuwu = { R.drawable.ic_jiuyiguahao, R.drawable.ic_jiaotong,
				R.drawable.ic_gongjijing, R.drawable.ic_youzhengfuwu, R.drawable.ic_yigong,
				R.drawable.ic_huodong, R.drawable.ic_jiaotong, R.drawable.ic_jiaotong,
				R.drawable.ic_kuaidichaxun, R.drawable.ic_shumahuizhe };
		String[] titles_bianminfuwu = ValuesUtil.getArray(R.array.service_bianminfuwu_name, "df");
		for (int i = 0; i < icons_bianminfuwu.length; i++) {
			ServerZhengShu zhengShu = new ServerZhengShu();
			zhengShu.setIcons(icons_bianminfuwu[i]);
			zhengShu.setTitles(titles_bianminfuwu[i]);
			listBianminFuwu.add(zhengShu);
		}
	}

	/**
	 * Eight items, paired by index with the service_longhuaminsheng_name array; reordering icons
	 * would shift which position opens which page.
	 */
	private void initLongHuaMingSheng() {
		int[] icons_longhuaminsheng = { R.drawable.ic_xueweiziyuan, R.drawable.ic_suishoupai,
				R.drawable.ic_guoshuishuikuan, R.drawable.ic_nashuizhinan, R.drawable.ic_fapiaorenzheng,
				R.drawable.ic_minzhengyuyue, R.drawable.ic_taifengchaxun, R.drawable.ic_shuizhichaxun };
		String[] titles_longhuaminsheng = ValuesUtil.getArray(R.array.service_longhuaminsheng_name, "df");
		for (int i = 0; i < icons_longhuaminsheng.length; i++) {
			ServerZhengShu zhengShu = new ServerZhengShu();
			zhengShu.setIcons(icons_longhuaminsheng[i]);
			zhengShu.setTitles(titles_longhuaminsheng[i]);
			listLongHuaMinsheng.add(zhengShu);
		}
	}

	/**
	 * Four items, paired by index with the service_yuyueshenbao_name array.
	 */
	private void initYuYueShenBao() {
		int[] icons_yuyueshenbao = { R.drawable.ic_renkoushenbao, R.drawable.ic_chahuanchayun,
				R.drawable.ic_mianfeifujian, R.drawable.ic_yunqiantijian };
		String[] titles_yuyueshenbao = ValuesUtil.getArray(R.array.service_yuyueshenbao_name, "df");
		for (int i = 0; i < icons_yuyueshenbao.length; i++) {
			ServerZhengShu zhengShu = new ServerZhengShu();
			zhengShu.setIcons(icons_yuyueshenbao[i]);
			zhengShu.setTitles(titles_yuyueshenbao[i]);
			listYuYueShenBao.add(zhengShu);
		}
	}

	/**
	 * Twelve items, paired by index with the service_zhengjian_name array; positions 7 to 9 are
	 * the ones the click handler maps to pages.
	 */
	private void initZhengjianGridView() {
		int[] icons_zhengjian = { R.drawable.ic_zhulinhutong, R.drawable.ic_jinglaoyoudai,
				R.drawable.ic_gaolingjintie, R.drawable.ic_ruxueshenqing, R.drawable.ic_juzhuzheng,
				R.drawable.ic_juzhuzheng, R.drawable.ic_jiashizheng, R.drawable.ic_weizhangchaxun,
				R.drawable.ic_weizhangchuli, R.drawable.ic_gangouzheng, R.drawable.ic_shebaofuwu,
				R.drawable.ic_qianzhengguoguan };
		String[] titles_zhengjian = ValuesUtil.getArray(R.array.service_zhengjian_name, "df");
		for (int i = 0; i < icons_zhengjian.length; i++) {
			ServerZhengShu zhengShu = new ServerZhengShu();
			zhengShu.setIcons(icons_zhengjian[i]);
			zhengShu.setTitles(titles_zhengjian[i]);
			listZhenShu.add(zhengShu);
		}
	}

	/**
	 * Hides both side areas of the header, so this screen shows only its title and has no back
	 * control.
	 */
	private void initTitleBar(View view) {
		TextView headLeft = (TextView) view.findViewById(R.id.head_left);
		TextView headTitle = (TextView) view.findViewById(R.id.head_center);
		LinearLayout headRight = (LinearLayout) view.findViewById(R.id.head_right);

		headLeft.setVisibility(View.GONE);
		headRight.setVisibility(View.GONE);

		headTitle.setText(R.string.server);
	}
}
