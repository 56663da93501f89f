/*
 * Full-screen gallery for locally saved videos and pictures. It builds a list of LocalRec entries,
 * either filter results from the intent or a scan of local video and image files, sorts them
 * newest date first, and pages through them in a PhotoViewPagerImpl. currentLocalRec starts from
 * the "localrec" extra and follows each page change; it drives the header text, the share and
 * panorama icons, and the delete action. A play request goes to a panorama activity, a PLVideoView
 * or a platform VideoView, and stopPlay hides whichever player was showing when the page changes
 * or playback ends. Deleting removes the file, broadcasts a refresh, and then moves to a
 * neighbouring record or closes once the list is empty.
 */
package com.landalia.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.valtatro.R;
import com.hdl.log.AppLogger;
import com.landalia.data.Contact;
import com.landalia.entity.FilterOption;
import com.landalia.entity.LocalRec;
import com.landalia.global.FList;
import com.landalia.utils.LocalRecUtils;
import com.landalia.utils.PermissionUtils;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.control.MediaController;
import com.lib.scaleimage.OnPhotoClickListener;
import com.lib.scaleimage.PhotoViewAdapter;
import com.lib.scaleimage.PhotoViewPagerImpl;
import com.p2p.core.utils.ByteUtils;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.widget.PLVideoView;
import com.valtano.share.SharePopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageSeeActivity extends BaseActivity implements View.OnClickListener, PhotoViewAdapter.OnPlayListener, OnPhotoClickListener {
	private Context mContext;

    private Intent mIntent;
	/**
	 * Filter passed in by the caller; when it holds a non-empty result list, that list replaces
	 * the full scan of local files.
	 */
	private FilterOption filterOption;

    /** 当前播放的文件，该记录会随着页面的滑动而变化 */
    private LocalRec currentLocalRec;
    /** 显示设备名称 */
    private TextView tvDeviceName;

    /** 显示设备编号 */
    private TextView tvDeviceID;

    private TextView tvFileSize;

    /** 当前看的是第几个 */
    private TextView tvCurProgress;

    private ImageView iv_back;

    private ImageView iv_share;
    private ImageView iv_delete;

    private PhotoViewPagerImpl mViewPager;

    private PhotoViewAdapter pagerAdapter;

    /** 用于遍历的数据集合 */
    private List<LocalRec> recList = new ArrayList<LocalRec>();

    /**
     * Index of the page last selected by swiping; it is written on each page change and passed to
     * updateText.
     */
    private int lastItem = 0;

    private PLVideoView plVideoView;
    private VideoView videoView;

    /**
     * Captured in onPause before the activity leaves the foreground, so onResume can tell whether
     * a video was running when the user left.
     */
    private boolean isPlaying;

    private RelativeLayout rl_content;

    private ConfirmOrCancelDialog deleteDialog;

    private ImageView ivBg;

    /** 首次进入的页面 */
    private int firstPosition = 0;
    /**
     * Order matters: the record and filter must be read from the intent before initUI builds the
     * list, and the list must exist before the start position is looked up and shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagegallay);
        mContext = this;
        PermissionUtils.requestExternalStorePermission(this);
        mIntent = getIntent();

        currentLocalRec = (LocalRec) mIntent.getSerializableExtra("localrec");
		filterOption = (FilterOption) mIntent.getSerializableExtra("filterOption");
        initUI();
        firstPosition = getCurrentRecPosition();
        updateText(firstPosition);

    }



	/**
	 * Picks the record for the position and resolves its device through FList. Position 0 is read
	 * from currentLocalRec, positive in-range positions are read from recList, and anything else
	 * yields null. A device whose contactId is empty is also treated as not found.
	 */
	private Contact getDeviceInfoByCurLocalRec(int position)
	{
		Contact contact = null;
		if(position==0){
			contact = FList.getInstance().isContact(currentLocalRec.getContactId());
		}

		else if( position >0 && recList!=null && position< recList.size() )
		{
			contact = FList.getInstance().isContact(recList.get(position).getContactId());
		}

		return contact!=null && !TextUtils.isEmpty(contact.contactId) ? contact : null;
	}

	/**
	 * Reuses the existing dialog if there is one, so repeated calls re-title and re-show the same
	 * loading dialog rather than stacking new ones.
	 */
	public void showThirdPartySharedDialog() {
		if (dialog == null) {
			dialog = new NormalDialog(mContext);
		}
		dialog.setTitle(mContext.getResources().getString(R.string.login_ing));
		dialog.showLoadingDialog();
		dialog.setCanceledOnTouchOutside(false);
		AppLogger.log("显示了");
	}

    /**
     * Clearing the reference after dismiss makes the next show call build a fresh dialog.
     */
    public void closeThirdPartySharedDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

	public void initUI() {
        ivBg = (ImageView) findViewById(R.id.iv_bg);
        tvDeviceName = (TextView) findViewById(R.id.tv_imagegallay_contactname);
        tvDeviceID = (TextView)  findViewById(R.id.tv_imagegallay_contactid);
        tvFileSize = (TextView)  findViewById(R.id.tv_imagegallay_filesize);
        tvCurProgress = (TextView)  findViewById(R.id.tv_imagegallay_curprogress);
        rl_content = (RelativeLayout)findViewById(R.id.rl_content) ;
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(this);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        // The share button is only offered in the isYooseePackge build; showShare applies the same
        // check on later page changes.
        if (!Utils.isYooseePackge()) {
            iv_share.setVisibility(View.GONE);
        }
        iv_share.setOnClickListener(this);

        // The list must be filled before the adapter is created, because the adapter receives this
        // same list instance and deletions later remove items from it directly.
        initRecList();
        pagerAdapter = new PhotoViewAdapter(mContext, recList, '\0');
        pagerAdapter.photoClickListener = this;
        pagerAdapter.playListener = this;
        mViewPager = (PhotoViewPagerImpl)findViewById(R.id.viewer);
        // Keeps one page on each side alive, so neighbouring images are ready when the user
        // swipes.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(getCurrentRecPosition());

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            // On each new page the current record, header text and icons are switched over, and
            // any running video is stopped so it does not keep playing behind the new page.
            @Override
            public void onPageSelected(int positon) {
                lastItem = positon;
                currentLocalRec = recList.get(positon);
                updateText(lastItem);
                if(currentLocalRec.type==LocalRec.Type.TypeVideo){
                    hideShare();
                }else {
                    showShare();
                }
                stopPlay();
                showPanoIcon(currentLocalRec);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Refreshing the adapter only once scrolling settles lets pages redraw with the
                // hidePhotoView flag that stopPlay has just cleared.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });
        // The players are looked up after the page listener is attached, which is why stopPlay
        // checks them for null.
        plVideoView = (PLVideoView)findViewById(R.id.vv_play);
        videoView = (VideoView)findViewById(R.id.v_play);

        if(currentLocalRec.type==LocalRec.Type.TypeVideo){
            hideShare();
        }else {
            showShare();
        }

        showPanoIcon(currentLocalRec);
	}

    MediaController mMediaController;
	/**
	 * Runs only while the player is hidden, so a second play request during playback is ignored.
	 * It hides the photo pages, attaches a controller with speed buttons, hides delete, and starts
	 * the file; on error or completion stopPlay restores the gallery.
	 */
	private void initPLVideoView(LocalRec videoRec) {
        if(plVideoView.getVisibility()!=View.VISIBLE) {
            pagerAdapter.hidePhotoView = true;
            pagerAdapter.notifyDataSetChanged();

            plVideoView.setVisibility(View.VISIBLE);
            mMediaController = new MediaController(this);
            mMediaController.setOnClickSpeedAdjustListener(mOnClickSpeedAdjustListener);
            plVideoView.setMediaController(mMediaController);
            iv_delete.setVisibility(View.GONE);
            Uri uri = Uri.parse(videoRec.getFile().getPath());
            plVideoView.setVideoURI(uri);

            plVideoView.setOnErrorListener(new PLOnErrorListener() {
                @Override
                public boolean onError(int i) {
                    stopPlay();
                    pagerAdapter.notifyDataSetChanged();
                    // Returning true marks the error as handled by this listener.
                    return true;
                }
            });

            plVideoView.setOnCompletionListener(new PLOnCompletionListener() {
                @Override
                public void onCompletion() {
                    stopPlay();
                    mMediaController.refreshProgress();
                    pagerAdapter.notifyDataSetChanged();
                }
            });
            plVideoView.start();
        }
	}

	/**
	 * Same flow as initPLVideoView but with the platform VideoView and the stock controller, which
	 * has no speed buttons.
	 */
	private void initVideoView(LocalRec videoRec) {
        if(videoView.getVisibility()!=View.VISIBLE) {
            pagerAdapter.hidePhotoView = true;
            pagerAdapter.notifyDataSetChanged();
            videoView.setVisibility(View.VISIBLE);
            videoView.setMediaController(new android.widget.MediaController(this));
            iv_delete.setVisibility(View.GONE);
            Uri uri = Uri.parse(videoRec.getFile().getPath());
            videoView.setVideoURI(uri);

            videoView.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(android.media.MediaPlayer mediaPlayer, int i, int i2) {
                    stopPlay();
                    pagerAdapter.notifyDataSetChanged();
                    return true;
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlay();
                    pagerAdapter.notifyDataSetChanged();
                }
            });
            videoView.start();
        }
	}

    /**
     * Both players are handled in turn. Each one that exists is paused if running and hidden if
     * shown, the delete button comes back, and the adapter flag is cleared. The adapter itself is
     * refreshed by the caller.
     */
    private void stopPlay() {
        if(plVideoView!=null) {
            if (plVideoView.isPlaying()) {
                plVideoView.pause();
            }
            if(plVideoView.getVisibility()==View.VISIBLE) {
                plVideoView.setVisibility(View.GONE);
            }
            iv_delete.setVisibility(View.VISIBLE);
            pagerAdapter.hidePhotoView = false;
        }

        if(videoView!=null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            if(videoView.getVisibility()==View.VISIBLE) {
                videoView.setVisibility(View.GONE);
            }
            iv_delete.setVisibility(View.VISIBLE);
            pagerAdapter.hidePhotoView = false;
        }

    }


    /**
     * Matches by LocalRec.equals and returns the first hit, or -1 when currentLocalRec is absent;
     * with -1, updateText shows the counter as 0 of the list size.
     */
    public int getCurrentRecPosition(){
        for (int i = 0; i < recList.size(); i++) {
            LocalRec rec = recList.get(i);
            if(rec.equals(currentLocalRec)){
                return i;
            }
        }
    	return -1;
    }
    /**
     * 首先获取所有的日期，然后再去获取指定日期下的所有数据
     */
    private void initRecList() {
		if(filterOption!=null && filterOption.getFilterResults().size()!=0){
			recList = filterOption.getFilterResults();
		}else{
			recList = getAllLocalRec();
		}
        sortRecList(recList);

    }


    /**
     * 对集合进行排序
     */
    private void sortRecList(List<LocalRec> dataList) {
        List<LocalRec> sortList = new ArrayList<LocalRec>();

        List<String> dateList = getLocalRecDateList(dataList);
        for (int i = 0; i < dateList.size(); i++) {
            String date = dateList.get(i);
            for (int j = 0; j < dataList.size(); j++) {
                LocalRec localRec = dataList.get(j);
                if (localRec.recDate.equals(date)) {
                    sortList.add(localRec);
                }
            }
        }

        recList = sortList;
    }



	/**
	 * Videos are added before images, and any record whose date reads 1970-01-01 is left out.
	 */
	public List<LocalRec> getAllLocalRec() {
		List<LocalRec> list = new ArrayList<LocalRec>();
		List<File> videoList = LocalRecUtils.getLocalRecFile();
		List<File> imageList = LocalRecUtils.getLocalImageList();
		for (int i = 0; i < videoList.size(); i++) {
			LocalRec inforlocalrec = LocalRecUtils.getInfo(
					videoList.get(i), LocalRec.Type.TypeVideo);
            if(!inforlocalrec.recDate.equals("1970-01-01")) {
                list.add(inforlocalrec);
            }
		}
		for (int i = 0; i < imageList.size(); i++) {
			LocalRec inforlocalrec = LocalRecUtils.getInfo(
					imageList.get(i), LocalRec.Type.TypeImage);
            if(!inforlocalrec.recDate.equals("1970-01-01")) {
                list.add(inforlocalrec);
            }
		}
		return list;
	}

    public List<LocalRec> getAllLocalRecByContactId(String contactId) {
		List<LocalRec> list = new ArrayList<LocalRec>();
		List<File> videoList = LocalRecUtils.getLocalRecFileById(contactId);
		List<File> imageList = LocalRecUtils.getLocalImageListById(contactId);
		for (int i = 0; i < videoList.size(); i++) {
			LocalRec inforlocalrec = LocalRecUtils.getInfo(
					videoList.get(i), LocalRec.Type.TypeVideo);
            if(!inforlocalrec.recDate.equals("1970-01-01")) {
                list.add(inforlocalrec);
            }
		}
		for (int i = 0; i < imageList.size(); i++) {
			LocalRec inforlocalrec = LocalRecUtils.getInfo(
					imageList.get(i), LocalRec.Type.TypeImage);
            if(!inforlocalrec.recDate.equals("1970-01-01")) {
                list.add(inforlocalrec);
            }
		}
		return list;
	}

    /**
     * Collects each distinct date once and sorts the dates in reverse string order; for example
     * "2021-05-02" comes before "2021-04-30" because compareTo is positive and the comparator
     * returns -1.
     */
    public List<String> getLocalRecDateList(List<LocalRec> dataList) {
        List<String> mList = new ArrayList<String>();
        for (int i = 0; i < dataList.size(); i++) {
            LocalRec localRec = dataList.get(i);
            String date = localRec.getRecDate();
            if (!mList.contains(date)) {
                mList.add(date);
            }
        }
        Collections.sort(mList, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {

                return a.compareTo(b) > 0 ? -1 : a.compareTo(b) < 0 ? 1 : 0;
            }
        });
        return mList;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Closes the gallery when returning after having left it mid-playback, instead of resuming
        // the video.
        if (isPlaying) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Read before super.onPause so that the flag reflects the players' state at the moment of
        // leaving.
        isPlaying = plVideoView.isPlaying() || videoView.isPlaying();
        super.onPause();

    }


	@Override
	public int getActivityInfoId() {
		return 54;
	}

	public void finishActivity() {
        finish();
	}

	// 照片点击回调
	@Override
	public void onPhotoClicked() {
        finishActivity();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                share();
                break;
            case R.id.iv_delete:
                showDelDialog();
                break;
            default:
                break;
		}
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // On return with request code 14, the gallery closes unless both external storage read and
        // write permissions are now granted.
        if(14==requestCode){
            if(!PermissionUtils.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE )){
                finish();
            }
        }
	}


    private void sharePic(String imagePath) {
        SharePopWindow mSharePopWindow = new SharePopWindow(mContext);
        // The popup is anchored to the bottom of the content layout and carries only the image
        // path, with the Facebook option hidden.
        mSharePopWindow.hideFacebook().setImage(imagePath).showAtLocation(rl_content, Gravity.BOTTOM, 0, 0);
    }


    private void share() {
        // Only images can be shared; videos get a short "not supported" toast.
        if(currentLocalRec.type == LocalRec.Type.TypeImage){
            sharePic(currentLocalRec.file.getPath());
        }else if(currentLocalRec.type == LocalRec.Type.TypeVideo){
            T.showShort(mContext, R.string.share_type_not_support);
        }
    }

    /**
     * A new dialog and listeners are built on each call, so the needBack flag starts false for
     * every deletion.
     */
    public void showDelDialog(){
        deleteDialog = new ConfirmOrCancelDialog(mContext);
        deleteDialog.setTitle(R.string.sure_to_delete);
        deleteDialog.setOnNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.setOnYesClickListener(new View.OnClickListener() {
            boolean needBack = false;
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();

                // If currentLocalRec is not in the list, the record on the visible page is used
                // instead.
                int position = getCurrentRecPosition();
                if (position < 0 && !recList.isEmpty()) {
                    position = mViewPager.getCurrentItem();
                    currentLocalRec = recList.get(position);
                }
                // Deleting the last item leaves no record at the same index, so the view jumps
                // back to the first record.
                if (position == recList.size() - 1) {
                    needBack = true;
                }
                if( currentLocalRec.type == LocalRec.Type.TypeImage){
                    currentLocalRec.file.delete();
                }else if( currentLocalRec.type == LocalRec.Type.TypeVideo){
                    if( currentLocalRec!=null && currentLocalRec.file !=null){
                        currentLocalRec.file.delete();
                    }
                }
                // Other screens are told which record was removed so they can refresh their own
                // lists.
                Intent intent = new Intent("com.valtatro.PHOTO_NEED_REFRESH");
                intent.putExtra("currentLocalRec", currentLocalRec);
                mContext.sendBroadcast(intent);

                // The index is taken before removal; afterwards, the record that was next moves
                // into this slot. For example, deleting index 2 of 5 leaves the former index 3 at
                // index 2.
                int selectionIndex = getCurrentRecPosition();
                recList.remove(currentLocalRec);
                pagerAdapter.notifyDataSetChanged();
                AppLogger.log("删除之后，当前播放是哪个？"+currentLocalRec);
                if (recList.size() == 0) {
                    iv_share.setVisibility(View.GONE);
                    iv_delete.setVisibility(View.GONE);
                    finish();
                } else {
                    if ( needBack) {
                        mViewPager.setCurrentItem(0);
                        currentLocalRec = recList.get(0);
                    } else {
                        currentLocalRec = recList.get(selectionIndex);
                    }

                    if (currentLocalRec.type == LocalRec.Type.TypeVideo) {
                        hideShare();
                    } else {
                        showShare();
                    }
                }

                // Recomputed after currentLocalRec has moved, so the header and the counter
                // describe the record now shown.
                selectionIndex = getCurrentRecPosition();
                if (selectionIndex >= 0){
                    updateText(selectionIndex);
                }
            }
        });
        deleteDialog.show();
    }


    /**
     * Each speed button of the controller passes a fixed speed value to the PLVideoView; the
     * platform VideoView has no such controls.
     */
    private MediaController.OnClickSpeedAdjustListener mOnClickSpeedAdjustListener = new MediaController.OnClickSpeedAdjustListener() {
        @Override
        public void onClickNormal() {
            plVideoView.setPlaySpeed(65537);
        }

        @Override
        public void onClickFaster() {
            plVideoView.setPlaySpeed(131073);
        }

        @Override
        public void onClickSlower() {
            plVideoView.setPlaySpeed(65538);
        }
    };
    @Override
    public void play(LocalRec videoRec) {
        if (videoRec.type == LocalRec.Type.TypeVideo && ByteUtils.isPanoramaSubtype(videoRec.getSubtype()) && Utils.isYooseePackge()) {
            toLocalPanoMod(videoRec);
        } else if(isH265(videoRec)){
            initPLVideoView(videoRec);
            videoView.setVisibility(View.GONE);
        }else {
            initVideoView(videoRec);
            plVideoView.setVisibility(View.GONE);
        }
	 }

    /**
     * Only mp4 records qualify. Every "mp4" in the path is replaced with "jpg", and the result is
     * true when a file exists at that path; for example, a/clip.mp4 is checked against a/clip.jpg.
     */
    private boolean isH265(LocalRec localRec){
        boolean isH265Video = false;
        String path = "";
        if("mp4".equals(localRec.getFileFormat())){
            path = localRec.getFile().getPath().replace("mp4", "jpg");
            File file = new File(path);
            if(file.exists()){
                isH265Video = true;
            }
        }

        return isH265Video;
    }

    public void hideShare() {
        iv_share.setVisibility(View.GONE);
    }

    /**
     * Even when a record can be shared, the button stays hidden outside the isYooseePackge build.
     */
    public void showShare() {
        if (!Utils.isYooseePackge()) {
            iv_share.setVisibility(View.GONE);
            return;
        }
        iv_share.setVisibility(View.VISIBLE);
    }
    /**
     * Shows the device name and real ID when a device is found, otherwise the record's own contact
     * id for both; if that is empty, the previous labels stay. Size and counter are always set, so
     * position 2 of 5 shows "3/5".
     */
    private void updateText(int position) {
		Contact contact = getDeviceInfoByCurLocalRec(position);

		if(contact !=null){
            tvDeviceName.setText(contact.contactName);
            tvDeviceID.setText("ID: " + contact.getRealContactID());
            blueBg(currentLocalRec.getFile().getAbsolutePath());
        }else{
            String name = currentLocalRec.getContactId();

            if(!TextUtils.isEmpty(name)){
                tvDeviceName.setText(name);
                tvDeviceID.setText("ID: " + name);
            }
        }

		tvFileSize.setText(currentLocalRec.getFileSize());
        tvCurProgress.setText((position + 1) + "/" + recList.size());
	}

    private String getResulateText(int[] resulate) {
        return String.format(" (%dx%d)", resulate[0], resulate[1]);
    }

    private void blueBg(String filePath) {
    }

    /** 显示全景图标 */
    private void showPanoIcon(final LocalRec rec) {
        // The icon is only shown for panorama-subtype images, and only in the isYooseePackge
        // build.
        boolean show = rec != null && ByteUtils.isPanoramaSubtype(rec.getSubtype()) && rec.type == LocalRec.Type.TypeImage;
        if (show && Utils.isYooseePackge()) {
            //显示
            ImageView ivPano = (ImageView) findViewById(R.id.iv_pano);
            // Full panorama subtypes get the 360 icon, and other panorama subtypes get the 180
            // variant.
            if (ByteUtils.isFullPanoramaSubtype(rec.getSubtype()))
                ivPano.setImageResource(R.drawable.bg_button_pano_local);
            else
                ivPano.setImageResource(R.drawable.bg_button_pano_local_180);

            ivPano.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toLocalPanoMod(rec);
                }
            });
            ivPano.setVisibility(View.VISIBLE);
        } else {
            //隐藏
            View ivPano = findViewById(R.id.iv_pano);
            // INVISIBLE keeps the icon's layout space, and the listener is cleared so an old
            // record cannot be opened from the hidden icon.
            ivPano.setVisibility(View.INVISIBLE);
            ivPano.setOnClickListener(null);
        }
    }

    private void toLocalPanoMod(LocalRec rec) {
        Intent intent = new Intent(ImageSeeActivity.this, LocalPanoActivity.class);
        // "ts" recordings open the cloud panorama viewer and all other formats open the local one;
        // the record travels under the "LocalRec" extra.
        if (rec != null && "ts".equals(rec.getFileFormat())) {
            intent = new Intent(ImageSeeActivity.this, LocalCloudPanoActivity.class);
        }
        intent.putExtra("LocalRec", rec);
        mContext.startActivity(intent);
    }
}
