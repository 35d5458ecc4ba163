/*
 * Lets the user pick up to a maximum number of local images, from one folder or from the whole
 * media store, and returns their paths. onCreate reads the folder, the maximum and a source value
 * from the intent, builds the grid, then loadPhotos fills mAllPhotos and empties mPickPhotos.
 * Checkbox clicks add items to or remove them from mPickPhotos. Tapping a cell hands both lists to
 * PhotoPickDetailActivity through the StaticTemporaryData singleton, and on an OK result the
 * picked list is read back from there. sendResult returns the picked paths and the current folder.
 */
package com.calnotec.shequtong.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.StaticTemporaryData;
import com.calnotec.shequtong.bean.ImageZoom;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.widget.album.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 相册多选（action com.shequtong.album.list）：列出一个文件夹的图片，选择后返回路径列表
 */
public class PhotoPickActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_KEY_DEFAULT_DIR = "extra_key_default_dir";
    public static final String EXTRA_LIST = "list";
    private static final int REQUEST_DETAIL = 1;

    /** 当前文件夹，空表示相册中的全部图片 */
    private String mDir;
    /**
     * Upper bound on mPickPhotos.size(), enforced only in togglePick; it is also shown in the send
     * label and passed to the detail screen.
     */
    private int mMaxPick;
    /**
     * Not read here except to pass on to the detail screen.
     */
    private int mSource;

    private ArrayList<ImageZoom> mAllPhotos = new ArrayList<ImageZoom>();
    /**
     * Holds the same ImageZoom instances that mAllPhotos holds, so contains and remove match the
     * grid's items; it keeps the order in which they were picked.
     */
    private ArrayList<ImageZoom> mPickPhotos = new ArrayList<ImageZoom>();

    private TextView mHeadTitle;
    private TextView mSend;
    private PhotoAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pick);
        initSystemBar();
        getIntents();
        initView();
        // loadPhotos must run after initView, because it sets the title and updatePickCount
        // touches mSend and mAdapter. It must also run after getIntents, because it reads mDir and
        // mMaxPick.
        loadPhotos();
    }

    private void getIntents() {
        Intent intent = getIntent();
        mDir = intent.getStringExtra(EXTRA_KEY_DEFAULT_DIR);
        // Defaults to 5 when the caller gives no maximum.
        mMaxPick = intent.getIntExtra(PhotoPickDetailActivity.EXTRA_MAX, 5);
        mSource = intent.getIntExtra(PhotoPickDetailActivity.EXTRA_KEY_SOURCE,
                PhotoPickDetailActivity.EXTRA_VALUE_SOURCE_DEFAULT);
    }

    private void initView() {
        TextView headLeft = (TextView) findViewById(R.id.head_left);
        mHeadTitle = (TextView) findViewById(R.id.head_center);
        LinearLayout headRight = (LinearLayout) findViewById(R.id.head_right);
        mSend = (TextView) findViewById(R.id.head_right_text);
        headLeft.setOnClickListener(this);
        mHeadTitle.setOnClickListener(this);
        headRight.setOnClickListener(this);

        GridView gridView = (GridView) findViewById(R.id.photo_gridview);
        // The empty view takes the grid's place whenever the adapter has no items, e.g. an
        // unreadable folder.
        gridView.setEmptyView(findViewById(R.id.empty));
        mAdapter = new PhotoAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                preview(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.head_center:
                chooseDir();
                break;
            case R.id.head_right:
                // The send button does nothing while nothing is picked.
                if (!mPickPhotos.isEmpty()) {
                    sendResult();
                }
                break;
        }
    }

    /**
     * 文件夹的图片按修改时间倒序；没有文件夹时取相册中的全部图片
     */
    private void loadPhotos() {
        List<String> paths = new ArrayList<String>();
        // An empty folder, such as the "" that chooseDir's first entry sets, means every image in
        // the media store.
        if (Tools.isEmpty(mDir)) {
            mHeadTitle.setText(R.string.all_photo);
            paths = queryMediaPaths();
        } else {
            File dir = new File(mDir);
            mHeadTitle.setText(dir.getName());
            // listFiles gives null when the path is not a readable directory; then paths stays
            // empty and the grid shows its empty view.
            File[] files = dir.listFiles();
            if (files != null) {
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        // Compares f2 with f1, so newer modification times come first; e.g. times
                        // 100 and 200 sort as 200, 100.
                        return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                    }
                });
                for (File file : files) {
                    // Lowercased so "IMG.JPG" matches ".jpg". Only regular files with one of these
                    // five extensions are kept; subfolders are not searched.
                    String name = file.getName().toLowerCase();
                    if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg")
                            || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".bmp"))) {
                        paths.add(file.getAbsolutePath());
                    }
                }
            }
        }
        mAllPhotos.clear();
        // Changing folder drops every pick, because the picked items belonged to the old list.
        mPickPhotos.clear();
        for (String path : paths) {
            ImageZoom bean = new ImageZoom();
            bean.setLocalImageUrl(path);
            bean.setIsLocal(ImageZoom.LOCAL_IMAGE);
            mAllPhotos.add(bean);
        }
        // Refreshes the count label and redraws the grid with the new items.
        updatePickCount();
    }

    /** 相册中全部图片的路径，新的在前 */
    private List<String> queryMediaPaths() {
        List<String> paths = new ArrayList<String>();
        // Asks only for the file path column, newest first by DATE_MODIFIED; a null cursor gives
        // an empty list.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths;
    }

    /**
     * 选择文件夹：相册中图片所在的各个文件夹，第一项为全部图片
     */
    private void chooseDir() {
        final List<String> dirs = new ArrayList<String>();
        // Index 0 stands for all images; its "" makes loadPhotos query the media store.
        dirs.add("");
        for (String path : queryMediaPaths()) {
            String parent = new File(path).getParent();
            // Since paths come newest first, each parent folder appears once, in the order of its
            // newest image.
            if (parent != null && !dirs.contains(parent)) {
                dirs.add(parent);
            }
        }
        String[] names = new String[dirs.size()];
        names[0] = getString(R.string.all_photo);
        // Starts at 1 because index 0 already holds the "all photos" label.
        for (int i = 1; i < names.length; i++) {
            names[i] = new File(dirs.get(i)).getName();
        }
        new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog index matches dirs, because names was filled from dirs in the same
                // order.
                mDir = dirs.get(which);
                loadPhotos();
            }
        }).show();
    }

    /**
     * Runs on a checkbox click, after the box has already flipped. A picked item is removed. At
     * the limit the box is unchecked again and a toast is shown. Otherwise the item is added. E.g.
     * with a maximum of 5 and 5 picked, a sixth tap leaves 5 picked and the box empty.
     */
    private void togglePick(ImageZoom bean, CheckBox checkBox) {
        if (mPickPhotos.contains(bean)) {
            mPickPhotos.remove(bean);
        } else if (mPickPhotos.size() >= mMaxPick) {
            checkBox.setChecked(false);
            Toast.makeText(context, String.format("最多只能选择%d张", mMaxPick), Toast.LENGTH_SHORT).show();
        } else {
            mPickPhotos.add(bean);
        }
        updatePickCount();
    }

    private void updatePickCount() {
        // The format takes the picked count, then the maximum, e.g. 2 and 5.
        mSend.setText(getString(R.string.photo_pick_send, mPickPhotos.size(), mMaxPick));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 大图预览：PhotoPickDetailActivity 从 StaticTemporaryData 读取并修改已选列表
     */
    private void preview(int position) {
        // The detail screen reads both lists from this singleton, not from the intent, and
        // onActivityResult reads the picked list back from it.
        StaticTemporaryData.getInstance().setAllPhotoData(mAllPhotos);
        StaticTemporaryData.getInstance().setPickPhotoData(mPickPhotos);
        Intent intent = new Intent(context, PhotoPickDetailActivity.class);
        // The position is the grid index, which is also the index into mAllPhotos.
        intent.putExtra(PhotoPickDetailActivity.PHOTO_BEGIN, position);
        intent.putExtra(PhotoPickDetailActivity.EXTRA_MAX, mMaxPick);
        intent.putExtra(PhotoPickDetailActivity.EXTRA_KEY_SOURCE, mSource);
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled detail screen leaves mPickPhotos as it was.
        if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
            // The "data" extra holds parcelled copies; the shared list keeps the same objects.
            mPickPhotos = StaticTemporaryData.getInstance().getPickPhotoData();
            // A true "send" extra finishes at once with the picks, as the send button does.
            // Otherwise the label and grid are refreshed to show changes made in the detail
            // screen.
            if (data.getBooleanExtra("send", false) && !mPickPhotos.isEmpty()) {
                sendResult();
            } else {
                updatePickCount();
            }
        }
    }

    /** 返回已选图片的路径和当前文件夹 */
    private void sendResult() {
        // Paths keep the order in which they were picked.
        ArrayList<String> list = new ArrayList<String>();
        for (ImageZoom bean : mPickPhotos) {
            list.add(bean.getLocalImageUrl());
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_LIST, list);
        // The folder is returned too, so it can be passed back as EXTRA_KEY_DEFAULT_DIR to reopen
        // the same folder.
        intent.putExtra(EXTRA_KEY_DEFAULT_DIR, mDir);
        setResult(RESULT_OK, intent);
        finish();
    }

    class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAllPhotos.size();
        }

        @Override
        public ImageZoom getItem(int position) {
            return mAllPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated against the parent, without attaching it, so the cell layout's own size
                // parameters apply.
                convertView = getLayoutInflater().inflate(R.layout.adapter_photo_pick, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.photo_image);
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.photo_check);
            final ImageZoom bean = getItem(position);
            // Runs on every bind, recycled views included, so the cell gets the image for its
            // current position.
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(bean.getLocalImageUrl(), image);
            // The checked state is recomputed on each bind because the view may be recycled from
            // another position.
            checkBox.setChecked(mPickPhotos.contains(bean));
            // A click listener, not a change listener, so the setChecked above never calls
            // togglePick. Each bind replaces the listener so that it holds this row's bean.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePick(bean, checkBox);
                }
            });
            return convertView;
        }
    }
}
