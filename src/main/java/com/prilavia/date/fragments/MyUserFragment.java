/*
 * Builds the signed-in user's own profile page inside HomeActivity. The page has a square photo
 * area, a three-row photo grid, the monologue text, the name, a VIP badge and the ID, plus rows
 * that each open another activity. onCreateView reads everything from the application's cached
 * user info and sizes the layout from the screen width. onResume then fits the grid to the current
 * photo count. Photo and monologue edits are started through HomeActivity.startActivityForResult,
 * so their results go to the activity; updatePhotoInfo and updateSoliloquy are the public ways to
 * refresh those parts afterwards. The fragment also observes the app's account type state and
 * redraws the badge through vipHandler.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseFragment;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.R;
import com.prilavia.date.activity.PrilaviaUserEditMonologueActivity;
import com.prilavia.date.activity.DateUserLovingStatusChoiceActivity;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.activity.MatchmakerWebBrowserActivity;
import com.prilavia.date.activity.MyQuestionsActivity;
import com.prilavia.date.activity.PhotoBrowserActivity;
import com.prilavia.date.activity.UserServicePageActivity;
import com.prilavia.date.activity.UserSettingActivityV3;
import com.prilavia.date.activity.UserSettingMatchInfoActivity;
import com.prilavia.date.activity.UserSettingProflieActivity;
import com.prilavia.date.been.user.PhotoInfoEntity;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.state.AccountTypeState;
import com.prilavia.date.utils.HeadUploadUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.view.MyUserSoliloquyView;
import com.prilavia.date.view.MyUserTopView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MyUserFragment extends BaseFragment implements View.OnClickListener,
        MyUserTopView.UploadListener, Observer {

    public static final String TAG = MyUserFragment.class.getSimpleName();
    HomeActivity homeActivity;

    private MyUserTopView photosTopView;
    private HorizontalScrollView photosScrollView;
    private GridView photosGrid;
    private MyUserSoliloquyView soliloquyView;
    private ImageView soliloquyExpandIcon;
    private RelativeLayout soliloquyExpandLayout;

    private View topView;
    private LinearLayout otherPhotosLayout;
    private ImageView uploadIcon;

    private LinearLayout myInfoLayout;
    private LinearLayout myAskLayout;
    private LinearLayout myServiceLayout;
    private LinearLayout matchLayout;
    private LinearLayout lovingLayout;
    private LinearLayout settingLayout;

    private LinearLayout cloudLayout;


    public TextView nameText;
    private ImageView vipIcon;

    private TextView userIdText;

    /**
     * Tracks whether the monologue is drawn expanded. The toggle click flips it, and
     * updateSoliloquy resets it to false together with the "show" icon.
     */
    private boolean monologueExpanded;

    private PhotoAdapter photoAdapter;
    /**
     * Holds either the list object returned by the user info or a new empty list. It is not
     * reassigned after onCreateView, so updatePhotoInfo and the adapter always read this same
     * list.
     */
    List<PhotoInfoEntity> photos;
    /**
     * Side in pixels of each square grid cell. It is set once in onCreateView and reused by
     * updatePhotoInfo and getView, so it must be set before the first onResume.
     */
    private int photoItemWidth;
    /**
     * Number of grid slots: 9 for fewer than nine photos, 12 otherwise. Slots past the end of the
     * photo list show the add placeholder.
     */
    private int photoCount;

    private View statueTitleView;
    private View statueTitle1View;

    @SuppressLint("HandlerLeak")
    private Handler vipHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                vipIcon.setVisibility(View.VISIBLE);
                vipIcon.setBackgroundResource(R.drawable.user_isvip_my);
            } else if (msg.what == 2) {
                vipIcon.setVisibility(View.VISIBLE);
                vipIcon.setBackgroundResource(R.drawable.user_islinevip_my);
            } else {
                vipIcon.setVisibility(View.GONE);
            }
        }

        ;
    };

    /**
     * Created lazily on the first showAddPhotoWindow call and reused on every later call.
     */
    Dialog uploadDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means attaching to any activity other than HomeActivity throws
        // ClassCastException. Most of the fragment goes through this field.
        homeActivity = (HomeActivity) activity;
    }

    @Override
    public void onClick(View v) {
        // Each navigation row logs an analytics event before opening its screen.
        switch (v.getId()) {
            case R.id.myuser_myclould_ll:
                MobclickAgent.onEvent(activity, "MP_cloud");
                startActivity(new Intent(getActivity(), MatchmakerWebBrowserActivity.class));
                break;
            case R.id.myuser_myinfo_ll:
                MobclickAgent.onEvent(homeActivity, "MP_profile");
                Intent myinforIntent = new Intent(homeActivity,
                        UserSettingProflieActivity.class);
                homeActivity.startActivity(myinforIntent);
                break;
            case R.id.myuser_myask_ll:
                MobclickAgent.onEvent(homeActivity, "MP_qa");
                Intent myAskIntent = new Intent(homeActivity,
                        MyQuestionsActivity.class);
                homeActivity.startActivity(myAskIntent);

                break;
            case R.id.myuser_myservice_ll:
                MobclickAgent.onEvent(homeActivity, "MP_service");
                Intent myServiceIntent = new Intent(homeActivity,
                        UserServicePageActivity.class);
                homeActivity.startActivity(myServiceIntent);

                break;
            case R.id.myuser_mymathch_ll:
                MobclickAgent.onEvent(homeActivity, "MP_matecondition");
                Intent matchIntent = new Intent(homeActivity,
                        UserSettingMatchInfoActivity.class);
                homeActivity.startActivity(matchIntent);

                break;
            case R.id.myuser_myloving_ll:
                MobclickAgent.onEvent(homeActivity, "MP_lovestate");
                Intent lovingIntent = new Intent(homeActivity,
                        DateUserLovingStatusChoiceActivity.class);
                homeActivity.startActivity(lovingIntent);

                break;
            case R.id.myuser_mysetting_ll:
                MobclickAgent.onEvent(homeActivity, "MP_setting");
                Intent settingIntent = new Intent(homeActivity,
                        UserSettingActivityV3.class);
                homeActivity.startActivity(settingIntent);

                break;
            case R.id.myuser_sqv:
                MobclickAgent.onEvent(homeActivity, "MP_monologue");
                Intent updateIntent = new Intent(homeActivity,
                        PrilaviaUserEditMonologueActivity.class);
                // Started on the activity rather than the fragment, so request code 10008 is
                // delivered to HomeActivity's onActivityResult.
                homeActivity.startActivityForResult(updateIntent, 10008);
                break;
            case R.id.myuser_sqv_show_rl:
                // Text short enough to fit cannot expand, so taps on the toggle do nothing.
                if (soliloquyView.canExpand()) {
                    if (monologueExpanded) {
                        // 收缩
                        monologueExpanded = false;
                        soliloquyExpandIcon
                                .setBackgroundResource(R.drawable.icon_monologue_show);
                        soliloquyView.shrink();
                    } else {
                        monologueExpanded = true;
                        soliloquyExpandIcon
                                .setBackgroundResource(R.drawable.icon_monologue_close);
                        soliloquyView.expand();
                    }
                    // The height is read after expand or shrink so that it matches the new state.
                    // The new LinearLayout params replace the old ones, which relies on the parent
                    // being a LinearLayout.
                    int contentViewHeight = soliloquyView.getViewHeight();
                    // 重新设置独白视图的高度
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            contentViewHeight);
                    soliloquyView.setLayoutParams(lp);
                    soliloquyView.invalidate();
                    soliloquyExpandLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.myuser_photos_upload_iv:
                MobclickAgent.onEvent(homeActivity, "MP_totalupload");
                // Twelve is the size of the largest grid (4 columns of 3), so no slot is left for
                // another photo.
                if (photos.size() == 12) {
                    ToastUtils.toast("最多只能上传12张照片");
                    return;
                }
                showAddPhotoWindow();
                break;
            default:
                break;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_my_user, null);

        photosTopView = (MyUserTopView) v.findViewById(R.id.myuser_photos_mutv);
        soliloquyExpandIcon = (ImageView) v
                .findViewById(R.id.myuser_sqv_show_iv);
        soliloquyExpandLayout = (RelativeLayout) v
                .findViewById(R.id.myuser_sqv_show_rl);
        soliloquyView = (MyUserSoliloquyView) v
                .findViewById(R.id.myuser_sqv);
        photosScrollView = (HorizontalScrollView) v
                .findViewById(R.id.myuser_photos_hsv);
        photosGrid = (GridView) v.findViewById(R.id.myuser_photos_gv);

        topView = v.findViewById(R.id.myuser_top_view);
        otherPhotosLayout = (LinearLayout) v
                .findViewById(R.id.myuser_photos_other_ll);
        uploadIcon = (ImageView) v.findViewById(R.id.myuser_photos_upload_iv);

        myInfoLayout = (LinearLayout) v.findViewById(R.id.myuser_myinfo_ll);
        myAskLayout = (LinearLayout) v.findViewById(R.id.myuser_myask_ll);
        myServiceLayout = (LinearLayout) v
                .findViewById(R.id.myuser_myservice_ll);
        matchLayout = (LinearLayout) v.findViewById(R.id.myuser_mymathch_ll);
        lovingLayout = (LinearLayout) v.findViewById(R.id.myuser_myloving_ll);
        settingLayout = (LinearLayout) v
                .findViewById(R.id.myuser_mysetting_ll);

        nameText = (TextView) v.findViewById(R.id.myuser_name_tv);
        vipIcon = (ImageView) v.findViewById(R.id.myuser_isvip_name_iv);
        userIdText = (TextView) v.findViewById(R.id.myuser_userid_tv);

        cloudLayout = (LinearLayout) v.findViewById(R.id.myuser_myclould_ll);

        statueTitleView = v.findViewById(R.id.preferred_statue_title_view);
        statueTitle1View = v.findViewById(R.id.preferred_statue_title1_view);
        // Stays 0 below KitKat. There the spacer views keep their layout height and no inset is
        // added to the heights below.
        int marginTop = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, both spacer views take the top system bar inset as their
            // height, and the same inset is added to the top-area heights below.
            statueTitleView.getLayoutParams().height = homeActivity.systemBarConfig.getPixelInsetTop(false);
            statueTitle1View.getLayoutParams().height = homeActivity.systemBarConfig.getPixelInsetTop(false);
            statueTitleView.setVisibility(View.VISIBLE);
            statueTitle1View.setVisibility(View.VISIBLE);
            marginTop = homeActivity.systemBarConfig.getPixelInsetTop(false);
        }

        // The photo area is square: its height equals the screen width.
        int photosHeight = DeviceInfo.getInstances().getSCREEN_WIDTH();
        // Example: with a 1080px width, a 72px inset and 50dp = 150px, the top view is 1302px
        // tall. The other-photos strip is 1080*2/5+72 = 504px.
        int topHeight = Utils.dip2px(homeActivity, 50) + photosHeight + marginTop;

        int otherPhotosHeight = photosHeight * 2 / 5 + marginTop;

        photosScrollView.getLayoutParams().height = photosHeight;
        otherPhotosLayout.getLayoutParams().height = otherPhotosHeight;
        topView.getLayoutParams().height = topHeight;

        // 初始化内心独白信息
        String content = PrilaviaDateApplication.getInstance().getUser_info()
                .getResult().getFamilyDescr();
        // setContent returns the height the view needs for this text, and that height is written
        // straight into its existing layout params.
        int monologueHeight = soliloquyView.setContent(content);

        soliloquyView.getLayoutParams().height = monologueHeight;

        if (soliloquyView.canExpand()) {
            soliloquyExpandLayout.setVisibility(View.VISIBLE);
        } else {
            soliloquyExpandLayout.setVisibility(View.GONE);
        }

        // A missing or empty nickname falls back to a fixed default label.
        if (Utils.isNullOrEmpty(PrilaviaDateApplication.getInstance()
                .getUser_info().getResult().getNickName())) {
            nameText.setText("相亲会员");
        } else {
            nameText.setText(PrilaviaDateApplication.getInstance().getUser_info()
                    .getResult().getNickName());
        }

        int accountType = PrilaviaDateApplication.getInstance().getUser_info()
                .getResult().getAccountType();
        if (accountType == 1) {
            vipIcon.setVisibility(View.VISIBLE);
            vipIcon.setBackgroundResource(R.drawable.user_isvip_my);
        } else if (accountType == 2) {
            vipIcon.setVisibility(View.VISIBLE);
            vipIcon.setBackgroundResource(R.drawable.user_islinevip_my);
        } else {
            vipIcon.setVisibility(View.GONE);
        }
        userIdText.setText("ID:"
                + PrilaviaDateApplication.getInstance().getUser_info().getResult()
                .getUserId());

        // No photo list leaves an empty list, so photos is never null afterwards. An empty one is
        // kept, so that the first photo added shows in the grid.
        photos = new ArrayList<PhotoInfoEntity>();
        if (PrilaviaDateApplication.getInstance().getUser_info().getResult()
                .getPhotoInfo() != null) {
            photos = PrilaviaDateApplication.getInstance().getUser_info()
                    .getResult().getPhotoInfo();
        }
        // Example: 5 photos give 9 slots in 3 columns; 9 to 12 photos give 12 slots in 4 columns.
        photoCount = photos.size();
        if (photoCount < 9) {
            photoCount = 9;
        } else {
            photoCount = 12;
        }

        // The grid always has 3 rows.
        int columnCount = photoCount / 3;
        int paddingWidth = Utils.dip2px(homeActivity, 3);

        // Four paddings (both edges plus two gaps) are taken from the screen width so that exactly
        // three cells fit on screen. With 1080px and 9px padding, each cell is 348px.
        photoItemWidth = (DeviceInfo.getInstances().getSCREEN_WIDTH() - 4 * paddingWidth) / 3;
        photosGrid.setColumnWidth(photoItemWidth);
        photosGrid.setPadding(paddingWidth, paddingWidth, paddingWidth,
                paddingWidth);
        photosGrid.setHorizontalSpacing(paddingWidth);
        photosGrid.setVerticalSpacing(paddingWidth);
        photosGrid.setStretchMode(GridView.NO_STRETCH);
        photosGrid.setNumColumns(columnCount);
        // Example: with 348px cells and 9px padding, 3 columns give 357*3+9 = 1080px. 4 columns
        // give 1437px, which is wider than the screen, so the horizontal scroll view scrolls to
        // reach the fourth column.
        int gridWidth = (photoItemWidth + paddingWidth) * columnCount + paddingWidth;

        photoAdapter = new PhotoAdapter();
        photosGrid.setAdapter(photoAdapter);
        photosGrid.getLayoutParams().width = gridWidth;

        photosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // GridView numbers cells row by row, but photos fill each three-row column top to
                // bottom, so index = column*3 + row. With 4 columns, position 5 is row 1, column
                // 1, which gives photo 4.
                int photoIndex = 0;
                if (photos.size() < 9) {
                    photoIndex = (position % 3) * 3 + position / 3;
                } else {
                    photoIndex = (position % 4) * 3 + position / 4;
                }

                // Cells past the end of the list are add placeholders.
                if (photoIndex < photos.size()) {
                    // 点击相片进入相册浏览器
                    Intent intent = new Intent(homeActivity, PhotoBrowserActivity.class);
                    intent.putExtra("IsMySeft", true);
                    // The browser receives the column-major index, so it opens the photo that was
                    // tapped.
                    intent.putExtra("CurrentIndex", photoIndex);
                    homeActivity.startActivity(intent);
                } else {
                    MobclickAgent.onEvent(homeActivity, "MP_upload");
                    if (photos.size() == 12) {
                        ToastUtils.toast("最多只能上传12张照片");
                        return;
                    }
                    showAddPhotoWindow();
                }
            }
        });

        myInfoLayout.setOnClickListener(this);
        myAskLayout.setOnClickListener(this);
        myServiceLayout.setOnClickListener(this);
        matchLayout.setOnClickListener(this);
        lovingLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        soliloquyView.setOnClickListener(this);
        soliloquyExpandLayout.setOnClickListener(this);
        photosTopView.setOnShowUploadListener(this);
        uploadIcon.setOnClickListener(this);
        cloudLayout.setOnClickListener(this);
        // This layout shares the click listener, but its id has no case in onClick, so a tap is
        // consumed and nothing happens.
        otherPhotosLayout.setOnClickListener(this);

        // Registered here and removed in onDestroy. Between the two, account type changes reach
        // update().
        app.accountTypeState.addObserver(this);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Removes the observer added in onCreateView, so the state object no longer calls this
            // fragment.
            app.accountTypeState.deleteObserver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onCreateView, so photoItemWidth and photosGrid are already set when the grid
        // is refitted.
        updatePhotoInfo();
    }

    @Override
    public void show(boolean show) {
        if (show) {
            otherPhotosLayout.setVisibility(View.VISIBLE);
        } else {
            otherPhotosLayout.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("InflateParams")
    public void showAddPhotoWindow() {
        if (uploadDialog == null) {
            // The click listeners below capture this same dialog and dismiss it before they act.
            uploadDialog = new Dialog(context, R.style.Theme_Light_Dialog);
            View popView = LayoutInflater.from(context).inflate(
                    R.layout.layout_pop_upload_photo, null);
            LinearLayout camaraLayout = (LinearLayout) popView
                    .findViewById(R.id.upload_photo_carmera_ll);
            LinearLayout fileLayout = (LinearLayout) popView
                    .findViewById(R.id.upload_photo_file_ll);
            uploadDialog.setContentView(popView);
            Window dialogWindow = uploadDialog.getWindow();

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            // The dialog is 60dp narrower than the screen, for example 1080-180 = 900px at density
            // 3.
            dialogWindow.getAttributes().width = screenWidth
                    - Utils.dip2px(context, 60);

            camaraLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    uploadDialog.dismiss();

                    try {

                        if (!HeadUploadUtils.getSDCardStatus()) {

                            ToastUtils.toast("请插入SD卡后重试");

                        } else {

                            // The capture app writes into this file, so the file and its parent
                            // folders are created first. The result, with code 10002, goes to
                            // HomeActivity.
                            File cameraFile = new File(app.tempCameraPath);
                            if (!cameraFile.exists()) {
                                cameraFile.getParentFile().mkdirs();
                                cameraFile.createNewFile();
                            }
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(cameraFile));
                            homeActivity
                                    .startActivityForResult(intent, 10002);

                        }
                    } catch (Exception ex) {
                        // File creation errors, or a missing camera app
                        // (ActivityNotFoundException), end here and show a retry toast.
                        ex.printStackTrace();

                        ToastUtils.toast("出现未知异常,请重试");
                    }
                }
            });

            fileLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    uploadDialog.dismiss();

                    if (!HeadUploadUtils.getSDCardStatus()) {

                        ToastUtils.toast("请插入SD卡后重试");

                    } else {

                        // Asks for any image from external media. The result, with code 10001,
                        // goes to HomeActivity.
                        Intent getImage = new Intent(Intent.ACTION_PICK, null);
                        getImage.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        homeActivity
                                .startActivityForResult(getImage, 10001);
                    }
                }
            });
        }

        uploadDialog.show();
    }

    /**
     * Supplies photoCount square cells. Each cell finds its photo with the same column-major
     * formula as the click listener, and cells past the list show the add drawable.
     */
    final class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photoCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each cell view is inflated once and then reused through the ViewHolder stored in its
            // tag.
            if (convertView == null) {
                convertView = homeActivity.layoutInflater.inflate(
                        R.layout.layout_myuser_photo_item, null);
                holder = new ViewHolder();
                holder.photoImage = (ImageView) convertView
                        .findViewById(R.id.myuser_photo_item_iv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int photoPosition = 0;
            if (photos.size() < 9) {
                photoPosition = (position % 3) * 3 + position / 3;
            } else {
                photoPosition = (position % 4) * 3 + position / 4;
            }
            if (photoPosition < photos.size()) {
                ImageLoader2.getIntance(PrilaviaDateApplication.getInstance()).displayImage(holder.photoImage,
                        photos.get(photoPosition).getPhotoUrl(),
                        3, -1);
            } else {
                holder.photoImage.setBackgroundResource(R.drawable.my_add_photo);
            }

            // Set on every bind so that each cell is a square of the computed width.
            holder.photoImage.getLayoutParams().width = photoItemWidth;
            holder.photoImage.getLayoutParams().height = photoItemWidth;
            return convertView;
        }
    }

    public final class ViewHolder {
        ImageView photoImage;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The cast relies on AccountTypeState being the only observable registered, as done in
        // onCreateView. The type is then passed as the message's what to vipHandler.
        int accountType = ((AccountTypeState) observable).getAccountType();
        vipHandler.sendEmptyMessage(accountType);
    }

    /**
     * Recomputes the slot and column counts from the current photo list and resizes the grid with
     * the same formula as onCreateView. It then reattaches the adapter.
     */
    public void updatePhotoInfo() {
        photoCount = photos.size();
        if (photoCount < 9) {
            photoCount = 9;
        } else {
            photoCount = 12;
        }

        int columnCount = photoCount / 3;

        int paddingWidth = Utils.dip2px(homeActivity, 3);
        int gridWidth = paddingWidth + (photoItemWidth + paddingWidth) * columnCount;
        photosGrid.getLayoutParams().width = gridWidth;
        photosGrid.setNumColumns(columnCount);

        // Setting the same adapter again makes the grid drop its cell views and rebind them with
        // the new count.
        photosGrid.setAdapter(photoAdapter);

    }

    /**
     * Rereads the monologue from the cached user info and resizes the view to the returned height.
     * It then resets the toggle to the collapsed state.
     */
    public void updateSoliloquy() {
        String content = PrilaviaDateApplication.getInstance().getUser_info()
                .getResult().getFamilyDescr();
        int contentViewHeight = soliloquyView.setContent(content);

        // 重新设置独白视图的高度
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                contentViewHeight);
        soliloquyView.setLayoutParams(lp);
        soliloquyView.invalidate();
        if (soliloquyView.canExpand()) {
            soliloquyExpandIcon.setBackgroundResource(R.drawable.icon_monologue_show);
            monologueExpanded = false;
            soliloquyExpandLayout.setVisibility(View.VISIBLE);
        } else {
            soliloquyExpandLayout.setVisibility(View.GONE);

        }

    }

}
