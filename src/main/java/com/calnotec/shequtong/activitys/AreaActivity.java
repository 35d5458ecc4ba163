/*
 * Lets the user pick an area from a list built from a bundled asset and narrowed by a search box,
 * then returns the chosen name and id to the caller. A background thread reads and parses the
 * asset and posts the list to mHandler on the main thread. mHandler puts a fixed city entry first,
 * then the parsed areas, into both the shown list and the full list. Each search rebuilds the
 * shown list from the full list and keeps the fixed entry first; a tap returns the item through
 * setResult.
 */
package com.calnotec.shequtong.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.adapter.AreaAdapter;
import com.calnotec.shequtong.bean.Area;
import com.calnotec.shequtong.utils.AssetsUtil;
import com.calnotec.shequtong.utils.Tools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 地址列表
 */
public class AreaActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    /**
     * Equal to RESULT_OK, so callers can check either one.
     */
    public static final int RESULT_CODE = RESULT_OK;
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_CID = "cid";

    private EditText mSearchEdit;//搜索框
    private ListView mListView;//列表
    private AreaAdapter mAdapter;
    /**
     * Full list, filled once after loading; searches filter from it and never change it.
     */
    private List<Area> mAllList = new ArrayList<>();
    /**
     * The list the adapter shows; it is refilled in place on every search.
     */
    private List<Area> mList = new ArrayList<>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);
        initSystemBar();
        initView();
    }
    
    public void initView(){
        TextView headLeft = (TextView) findViewById(R.id.head_left);
        TextView headTitle = (TextView) findViewById(R.id.head_center);
        LinearLayout headRight = (LinearLayout) findViewById(R.id.head_right);
        headRight.setVisibility(View.GONE);
        headLeft.setOnClickListener(this);
        headTitle.setText(R.string.select_area);
        headLeft.setText(R.string.back);

        mSearchEdit = (EditText) findViewById(R.id.area_search);
        mListView = (ListView) findViewById(R.id.area_listview);
        mAdapter = new AreaAdapter(this,mList);
        mListView.setAdapter(mAdapter);

        mSearchEdit.addTextChangedListener(mSearchWatcher);

        mListView.setOnItemClickListener(this);
        
        initThread();
        
    }
    
    public void initThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Lines are joined without separators, which still gives valid JSON text.
                InputStream is = AssetsUtil.getInputStream("area.txt");
                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line = "";
                    while ((line = br.readLine()) != null){
                        sb.append(line);
                    }
                    is.close();
                    br.close();

                    String result = sb.toString();

                    // Expects the area array as a JSON string under data.sqlist; any exception is
                    // only printed and no message is sent, so the list stays empty, without even
                    // the fixed entry.
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    JSONObject json = jsonObject.getJSONObject("data");
                    String sqlist = json.getString("sqlist");
                    List<Area> list = JSONArray.parseArray(sqlist,Area.class);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = list;
                    // Handed to the main-thread handler because the adapter's list must only
                    // change on the UI thread.
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                List<Area> list = (List<Area>) msg.obj;
                // The fixed entry always sits at index 0, which searchChange relies on when it
                // skips the first item.
                mList.add(getCity());
                if (list != null && !list.isEmpty()){
                    mList.addAll(list);
                }
                mAllList.addAll(mList);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_left:
                finish();
                break;
        }
    }

    /**
     * 当搜索框输入内容的时候，修改列表
     */
    public TextWatcher mSearchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Runs on every edit, so the list is filtered on each keystroke.
            String s = charSequence.toString();
            searchChange(s);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public void searchChange(String search){
        // Matching ignores case and looks for the search text anywhere in the name; e.g. "nan"
        // matches "Nanshan". The fixed entry is kept first whether it matches or not.
        if (!Tools.isEmpty(search)){//有筛选的条件
            List<Area> list = new ArrayList<>();
            if (mAllList != null && !mAllList.isEmpty()) {
                list.add(getCity());//添加深圳
                //跳过列表首位的深圳，在全部地址中筛选
                for (Area item : mAllList.subList(1, mAllList.size())) {
                    String name = item.getName();
                    if (!Tools.isEmpty(name) && name.toLowerCase().contains(search.toLowerCase())) {
                        list.add(item);
                    }
                }
            }
            // While the full list is still empty, the shown list is left unchanged.
            if (list != null && !list.isEmpty()){
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
            }
        }else {//筛选条件为空显示所有的地址
            // An empty search restores the full list.
            if (mAllList != null && !mAllList.isEmpty()){
                mList.clear();
                mList.addAll(mAllList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A new object on each call, with cid 1 and a fixed name.
     */
    public Area getCity(){
        Area bean = new Area();
        bean.setCid(1);
        bean.setName("深圳");
        return bean;
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Area bean = mList.get(position);
        String name = bean.getName();
        // Keeps only the text after the last '>', e.g. "X>Y>Z" becomes "Z"; the cid goes back
        // unchanged.
        if (name.contains(">")){
            name = name.substring(name.lastIndexOf(">")+1);
        }
        // Reuses the Intent that started this screen as the result data, so its original extras go
        // back together with name and cid.
        Intent intent = getIntent();
        intent.putExtra(EXTRA_NAME,name);
        intent.putExtra(EXTRA_CID,bean.getCid());
        setResult(RESULT_CODE,intent);
        finish();
    }
}
