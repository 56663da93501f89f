/*
 * Shows the videos and images on local storage in a RecyclerView, grouped by the day they were
 * recorded, with one header row of two filter buttons above the date rows. getAllLocalRec reads
 * the files through LocalRecUtils into localRecAllList, which acts as the master list.
 * checkFilterMode then narrows a copy of it into reclist by device and/or time.
 * getLocalRecDateList takes the distinct dates of that copy, newest first, and each rebuild groups
 * reclist by those dates into galleryItems. It pairs each group with one ImageBrowserAdapter at
 * the same index in browserAdapterList. Selection, select-all, exit and deletion all rebuild both
 * lists, or pass the call on to every child adapter, and then drive the visible controls of
 * UtilsFrag.
 */
package com.landalia.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.hdl.log.AppLogger;
import com.landalia.data.Contact;
import com.landalia.entity.FilterOption;
import com.landalia.entity.LocalRec;
import com.landalia.fragment.UtilsFrag;
import com.landalia.global.FList;
import com.landalia.utils.LocalRecUtils;
import com.landalia.utils.T;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.GalleryCircleView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class GalleryAdapter extends RecyclerView.Adapter{
    /**
     * View type for adapter position 0, which always holds the filter header; every other position
     * uses TypeItem.
     */
    private int TypeHeader=0;
    private int TypeItem=1;
    private int itemHeight;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * One entry per distinct date of reclist, newest first; entry i is shown at adapter position i
     * + 1 and must line up with browserAdapterList entry i.
     */
    private List<GalleryItemEntity>galleryItems=new ArrayList<>();
    /**
     * Child grid adapters, index-parallel to galleryItems; onBindViewHolder reads both with the
     * same index, so they must be rebuilt together.
     */
    private List<ImageBrowserAdapter> browserAdapterList = new ArrayList<>();
     boolean hasHeader = true;
    private boolean selectMode;
    private HeaderViewHolder headerViewHolder;
    private List<File> files = new ArrayList<>();
    private GalleryItemEntity itemEntity;
    private ImageBrowserAdapter adapter;
    /**
     * Filtered working list rebuilt by checkFilterMode; the filter helpers clear and refill this
     * same instance rather than allocating a new one.
     */
    private List<LocalRec> reclist = new ArrayList<>();
    /**
     * Master list of every dated record found on disk; it is refilled only by getAllLocalRec and
     * otherwise shrinks through deletions.
     */
    private List<LocalRec> localRecAllList = new ArrayList<>();
    private ConfirmOrCancelDialog deleteDialog;
    private boolean hasShot;
    private boolean hasShotChoose;
    private UtilsFrag utilsFrag;

    /**
     * Distinct dates of reclist from the most recent rebuild, sorted newest first.
     */
    private List<String> dataList;
    /**
     * Current device/time filter; null means no filter, so every record is shown.
     */
    private FilterOption filterContact;
    public boolean listhasinit;

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Builds the first data set at construction; with filterContact still null, checkFilterMode
     * reads every record from disk.
     */
    public GalleryAdapter(Context context, UtilsFrag utilsFrag) {
        this.utilsFrag=utilsFrag;
        this.mContext = context;
        mInflater=LayoutInflater.from(mContext);
        initAdapterList();
    }

    ;

    /**
     * 通知刷新
     */
    public void notifyChange() {
        // Clearing first matters because initAdapterList creates child adapters only when
        // browserAdapterList is empty; otherwise old adapters would stay paired with the new date
        // groups.
        browserAdapterList.clear();
        initAdapterList();
        notifyDataSetChanged();
    }

    /**
     * 过滤条件更改，刷新
     *
     * @param contact
     */
    public void filteNotifyChange(FilterOption contact) {
        // contact must not be null here, because the empty-result branch below reads its device
        // id.
        this.filterContact = contact;

        browserAdapterList.clear();
        initAdapterList();
        notifyDataSetChanged();

        // An empty filtered result shows a two-second toast naming the device, using its contact
        // name when FList knows the id and the raw id otherwise, and hides the select button.
        if (getReclistSize() == 0) {
            Contact tem = FList.getInstance().isContact(contact.getFilterDeviceId());
            if (tem != null) {
                T.show(mContext, tem.getContactName()+mContext.getString(R.string.no_captrue), 2000);
            } else {
                T.show(mContext, contact.getFilterDeviceId()+mContext.getString(R.string.no_captrue), 2000);
            }
            utilsFrag.hideSelBtn();
        } else {

            utilsFrag.hideNoPicture();
            utilsFrag.showSelBtn();
        }

    }

    /**
     * Rebuilds galleryItems from the current filter; it creates child adapters only if the caller
     * cleared browserAdapterList first, and starts them in select mode when selectMode is set.
     */
    private void initAdapterList() {
        galleryItems.clear();
        /**
         *过滤检索
         */
        reclist = checkFilterMode();
        // Grouping costs one pass over reclist per date; records whose recDate matches no listed
        // date cannot occur, since the dates are taken from reclist itself.
        dataList =getLocalRecDateList();
        for (int i = 0; i < dataList.size(); i++) {
            //匹配时间进行分配
            String date=dataList.get(i);
            List<LocalRec>curList=new ArrayList<>();
            for (int j = 0; j <reclist.size(); j++) {
                if (reclist.get(j).recDate.equals(date)) {
                    //放入图片
                    curList.add(reclist.get(j));
                }
            }
            GalleryItemEntity entity=new GalleryItemEntity(date,curList);
            galleryItems.add(entity);
        }
        // With an empty date list no child is created, so setFilterResults is not called and the
        // FilterOption keeps its previous results.
        if (browserAdapterList.size() == 0) {
            for (int i = 0; i < galleryItems.size(); i++) {
                itemEntity = galleryItems.get(i);
                if (filterContact!=null){
                    // The same whole filtered list is passed on each pass, so the FilterOption
                    // ends up holding all filtered records, not just one day's.
                    filterContact.setFilterResults(reclist);
                }
                adapter=new ImageBrowserAdapter(mContext,utilsFrag, itemEntity.recList,filterContact);
                if (selectMode) {
                    adapter.setSelMode();
                }
                browserAdapterList.add(adapter);
            }
        }
    }

    /**
     *  移除没在当前用户下的设备
     */
    private void removeNoCurrentAccountDevices() {
        if (reclist == null || reclist.size() == 0) {
            return;
        }
        List<LocalRec> ls_recs = new ArrayList<LocalRec>();
        for (LocalRec rec : reclist) {
            Contact temCont = FList.getInstance().isContact(rec.getContactId());
            if (temCont == null) {
                ls_recs.add(rec);
            }
        }
        try {
            reclist.removeAll(ls_recs);
            localRecAllList.removeAll(ls_recs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *通过日期过滤
     * @param data
     * @return
     */
    private List<LocalRec> getAllLocalRecByTime(String data) {
        reclist.clear();
        for (LocalRec rec : localRecAllList) {
            reclist.add(rec);
        }
        List<LocalRec> ls_recs = new ArrayList<LocalRec>();
        for (LocalRec rec : reclist) {
            if (!rec.getRecDate().contains(data)) {
                ls_recs.add(rec);
            }
        }
        reclist.removeAll(ls_recs);
        return reclist;
    }


    /**
     *通过设备id过滤
     * @param id
     * @return
     */
    private List<LocalRec> getAllLocalRecByContactId(String id) {
        reclist.clear();
        for (LocalRec rec : localRecAllList) {
            reclist.add(rec);
        }
        dropSurplus(id);
        return reclist;
    }

    /**
     * Does not copy the master list again; it narrows whatever reclist already holds, so it must
     * run after getAllLocalRecByTime to combine both filters.
     */
    private List<LocalRec> getAllLocalRecByContactIdAndTime(String id) {
        dropSurplus(id);
        return reclist;
    }

    /**
     * Device matching uses the file name, not getContactId, so any id appearing anywhere in the
     * name counts as a match.
     */
    private void dropSurplus(String mark) {
        List<LocalRec> ls_recs = new ArrayList<LocalRec>();
        for (LocalRec rec : reclist) {
            if (!rec.getLocalName().contains(mark)) {
                ls_recs.add(rec);
            }
        }
        reclist.removeAll(ls_recs);
    }
    /**
     * Callback for the two header filter buttons; each method gets the holder, the clicked button
     * first and the other button second.
     */
    public interface OnHeaderClickListener {
        void onLeftClick(HeaderViewHolder view, View left, View right);

        void onRightClick(HeaderViewHolder view, View right, View left);
    }
    OnHeaderClickListener onHeaderClickListener =null;

    public void setOnHeaderClickListener(OnHeaderClickListener onHeaderClickListener) {
        this.onHeaderClickListener = onHeaderClickListener;
    }
    /**
     * Removes from the master list every record whose local name contains the deleted file's name;
     * reclist is left alone until the next rebuild.
     */
    private void dropSurplusByFileName(String fileName) {
        List<LocalRec> ls_recs = new ArrayList<LocalRec>();
        for (LocalRec rec : localRecAllList) {
            if (rec.getLocalName().contains(fileName)) {
                ls_recs.add(rec);
            }
        }
        localRecAllList.removeAll(ls_recs);
    }
    /**
     * Videos are added before images, and records whose recDate equals the epoch string are
     * skipped, so files without a usable date never appear.
     */
    public List<LocalRec> getAllLocalRec() {
      List<LocalRec> allList =new ArrayList<>();
        List<File> fv = LocalRecUtils.getLocalRecFile();//获取视频文件
        List<File> f_imgs = LocalRecUtils.getLocalImageList();
        for (int i = 0; i < fv.size(); i++) {
            LocalRec rec = LocalRecUtils.getInfo(fv.get(i), LocalRec.Type.TypeVideo);
            if(!rec.recDate.equals("1970-01-01")){
                allList.add(rec);
            }
        }

        for (int i = 0; i < f_imgs.size(); i++) {
            LocalRec rec = com.landalia.utils.LocalRecUtils.getInfo(f_imgs.get(i), LocalRec.Type.TypeImage);
            if(!rec.recDate.equals("1970-01-01")){
                allList.add(rec);
            }
        }
        // The master list receives copies of the references while the returned allList is a
        // separate list, so later clearing of reclist does not empty localRecAllList.
        localRecAllList.clear();
        localRecAllList.addAll(allList);

        return allList;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType only ever returns the two known types, so the null branch is not reached
        // in practice.
        if (viewType==TypeItem) {
            View view=mInflater.inflate(R.layout.list_newgallery_item,parent,false);
            // Row params are set here because inflating with attachToRoot false still leaves rows
            // needing RecyclerView layout params; full width with wrap height lets each grid size
            // itself to its day's images.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            ItemViewHolder holder=new ItemViewHolder(view);
            return holder;
        } else if (TypeHeader==viewType) {
            View view=mInflater.inflate(R.layout.item_message_listview_header_layout,parent,false);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new HeaderViewHolder(view);

        } else {
            return null;
        }
    }
    boolean isFirst=true;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemViewHolder){
            // Subtracts one for the header row: adapter position 1 maps to galleryItems index 0.
            int itemPosition=position-1;
            if (itemPosition < 0||itemPosition>galleryItems.size()) {
                return;
            }
            itemEntity = galleryItems.get(itemPosition);
            String date=itemEntity.date;

            ((ItemViewHolder)holder).tv_time.setText(getLocaleDate(date));
            ((ItemViewHolder)holder).gridview.setAdapter(browserAdapterList.get(itemPosition));
            ((ItemViewHolder)holder).circleView.setVisibility(View.GONE);
        }else if (holder instanceof HeaderViewHolder){
            final HeaderViewHolder headerViewHolder=( HeaderViewHolder)holder;
            // Listeners are attached again on every header bind; they go through the field, so a
            // listener set later is still used.
            headerViewHolder.filter1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onHeaderClickListener!=null){
                        onHeaderClickListener.onLeftClick(headerViewHolder,headerViewHolder.filter1,headerViewHolder.filter2);
                    }
                }
            });
            headerViewHolder.filter2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onHeaderClickListener!=null){
                        onHeaderClickListener.onRightClick(headerViewHolder,headerViewHolder.filter2,headerViewHolder.filter1);
                    }
                }
            });
            // Kept for getHeaderViewHolder so other code can update the filter labels after
            // binding.
            this.headerViewHolder=headerViewHolder;
            // isFirst is never reset, so the default time-filter text and the default device
            // selection are applied only on the first header bind for this adapter's lifetime.
            if (isFirst) {
                isFirst = false;
                headerViewHolder.tvFilter2.setText(mContext.getString(R.string.filter_time_no));
                utilsFrag.initDefaultSelectDevice(headerViewHolder);
            }


        }

    }
    /**
     * Splits a yyyy-MM-dd string, sets a Calendar with the zero-based month (parsed month minus
     * one), and formats it back as yyyy-MM-dd in the default locale, so single-digit parts come
     * back zero-padded; a non-numeric part makes it return an empty string.
     */
    public String getLocaleDate(String date){
        String result="";
        try {
            String[] dates = date.split("-");
            int year = Integer.valueOf(dates[0]);
            int month = Integer.valueOf(dates[1]) - 1;
            int day = Integer.valueOf(dates[2]);
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.set(year, month, day);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            result = simpleDateFormat.format(calendar.getTime());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Collects distinct recDate values of reclist, in order of first appearance, then sorts them
     * in reverse string order; for yyyy-MM-dd strings string order is date order, so the newest
     * date comes first.
     */
    public List<String> getLocalRecDateList() {
        List<String> dataList = new ArrayList<>();
        for (int i = 0; i < reclist.size(); i++) {
            LocalRec rec = reclist.get(i);
            String sec = rec.getRecDate();
            if (!dataList.contains(sec)) {
                dataList.add(sec);
            }
        }
        Collections.sort(dataList, new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                if (obj1.compareTo(obj2) > 0)
                    return -1;
                if (obj1.compareTo(obj2) < 0)
                    return 1;
                return 0;
            }
        });
        return dataList;
    }

    /**
     * Same as getLocalRecDateList but over the unfiltered master list, so it lists dates for every
     * device regardless of the current filter.
     */
    public List<String> getALLDeviceLocalRecDateList() {
        List<String> dataList = new ArrayList<>();
        for (int i = 0; i < localRecAllList.size(); i++) {
            LocalRec rec = localRecAllList.get(i);
            String sec = rec.getRecDate();
            if (!dataList.contains(sec)) {
                dataList.add(sec);
            }
        }
        Collections.sort(dataList, new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                if (obj1.compareTo(obj2) > 0)
                    return -1;
                if (obj1.compareTo(obj2) < 0)
                    return 1;
                return 0;
            }
        });
        return dataList;
    }

    /**
     * An empty id or "-1" means all devices; any other id is matched exactly against getContactId,
     * unlike the file-name substring match used by dropSurplus.
     */
    public List<String> getLocalRecDateListByDeviceId(String deviceId) {
        List<String> dataList = null;
        if (TextUtils.isEmpty(deviceId) || "-1".equals(deviceId)) {
            dataList = getALLDeviceLocalRecDateList();
        } else {
            dataList = new ArrayList<>();
            for (int i = 0; i < localRecAllList.size(); i++) {
                LocalRec rec = localRecAllList.get(i);
                String sec = rec.getRecDate();
                String contactId = rec.getContactId();
                if (deviceId.equals(contactId) && !dataList.contains(sec)) {
                    dataList.add(sec);
                }
            }

            Collections.sort(dataList, new Comparator<String>() {
                @Override
                public int compare(String obj1, String obj2) {
                    if (obj1.compareTo(obj2) > 0)
                        return -1;
                    if (obj1.compareTo(obj2) < 0)
                        return 1;
                    return 0;
                }
            });
        }
        return dataList;
    }
    @Override
    public int getItemViewType(int position) {
        int result=position==0?TypeHeader:TypeItem;

        return result;
    }

    @Override
    public int getItemCount() {
        // One extra position for the header, so even with no records the adapter reports one item.
        return galleryItems.size() + 1;
    }

    /**
     * One date group: the date string shared by every record in recList.
     */
    public class GalleryItemEntity {
        public List<LocalRec> recList;//当前日期的图片
        public String date;

        public GalleryItemEntity(String date, List<LocalRec> recList) {
            this.date = date;
            this.recList = recList;
        }
    }

    /**
     * Removes the record from the master list (a null record skips the removal), rebuilds
     * everything, then tells each new child adapter about the record.
     */
    public void notifyDelImgByRec(LocalRec rec) {
        if (rec != null) {
            localRecAllList.remove(rec);
        }
        initAdapterList();
        notifyChange();
        for (int i = 0; i < browserAdapterList.size(); i++) {
            browserAdapterList.get(i).notifyDelImgByPos(rec);

        }
    }
   /**
    * Builds a new confirm dialog on each call; "no" only dismisses it.
    */
   public void showDelDialog( ) {

        deleteDialog = new ConfirmOrCancelDialog(mContext);
        deleteDialog.setTitle(R.string.sure_to_delete);
        deleteDialog.setOnNoClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        deleteDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finds whether any child adapter has at least one selected shot, and stops at the
                // first one that does.
                for (int i = 0; i < browserAdapterList.size(); i++) {
                    if (browserAdapterList.get(i).hasNoShotChoose()) {
                        hasShotChoose = false;
                    } else {
                        hasShotChoose = true;
                        break;
                    }
                }
                // With nothing selected the dialog stays open and a toast asks the user to choose
                // at least one.
                if (hasShotChoose) {
                   deleteDialog.dismiss();
                    for (int i = 0; i < browserAdapterList.size(); i++) {
                        // Each child deletes its own selected shots and returns them; their file
                        // names are then used to prune the master list so it matches what was
                        // deleted.
                        List<ImageBrowserAdapter.ScreenShotImage> deleteList = browserAdapterList.get(i).deleteSelShots();
                        AppLogger.log(String.valueOf(deleteList));
                        for (ImageBrowserAdapter.ScreenShotImage image : deleteList) {
                            dropSurplusByFileName(image.file.getName());
                        }
                        hasShot = false;
                    }
                    // hasShot is decided only by whether any record remains in the master list;
                    // the value set inside the loop above is always replaced here.
                    if (localRecAllList != null && localRecAllList.size() > 0) {
                        hasShot =true;
                    } else {
                       hasShot=false;
                    }
                    // No records left: UtilsFrag is switched to its empty state, with selection
                    // controls hidden and the no-picture view shown.
                    if (!hasShot) {
                       utilsFrag.hideSelModeView();
                       utilsFrag.showNoPicture();
                       utilsFrag.hideSelBtn();
                       utilsFrag.hideCancelBtn();
                       utilsFrag.hideDelRel();
                    } else {
                        // With records left, the default device selection is re-initialised only
                        // when the filtered device no longer has any records.
                        if(isNeeRefreshSelectDeviceID()){
                            if(null!=utilsFrag){
                                utilsFrag.initDefaultSelectDevice();
                            }
                        }
                    }
                    // The rebuild runs after the master list has been pruned; with a filter set
                    // checkFilterMode works from that pruned list, and with none it reads the disk
                    // again.
                    initAdapterList();
                    notifyChange();
                } else {
                    T.showShort(mContext, R.string.choose_one_at_least);
                }
            }
        });
        deleteDialog.show();
    }

    /**
     *判断是否需要刷新选择设备id
     * @return
     */
    private boolean isNeeRefreshSelectDeviceID() {
        boolean isNead=true;
        if(filterContact!=null&&!TextUtils.isEmpty(filterContact.getFilterDeviceId())){
            for(LocalRec localRec:localRecAllList){
                String did=localRec.getContactId();
                if(did.equals(filterContact.getFilterDeviceId())){
                    isNead=false;
                    break;
                }
            }
        }
        return isNead;
    }
    /**
     *退出选择模式
     */
    public void existSelectMode( ) {
        selectMode =false;
        browserAdapterList.clear();
        galleryItems.clear();
        /**
         *过滤检索
         */
        reclist = checkFilterMode();

        dataList =getLocalRecDateList();
        for (int i = 0; i < dataList.size(); i++) {
            String date=dataList.get(i);
            List<LocalRec>curList=new ArrayList<>();
            for (int j = 0; j <reclist.size(); j++) {
                if (reclist.get(j).recDate.equals(date)) {
                    curList.add(reclist.get(j));
                }
            }
            GalleryItemEntity entity=new GalleryItemEntity(date,curList);
            galleryItems.add(entity);
        }
        if (browserAdapterList.size() == 0) {
            for (int i = 0; i < galleryItems.size(); i++) {
                itemEntity = galleryItems.get(i);
                if (filterContact!=null){
                    filterContact.setFilterResults(reclist);
                }
                adapter = new ImageBrowserAdapter(mContext,utilsFrag, itemEntity.recList,filterContact);
                adapter.existSelectMode();
                browserAdapterList.add(adapter);
            }
        }

        notifyDataSetChanged();
    }
    /**
     *选择传入
     * @param shotImage
     */
    public void setSelMode(ImageBrowserAdapter.ScreenShotImage shotImage) {
        // Only flags and forwards to the current children without rebuilding; children created
        // later enter select mode because initAdapterList checks selectMode.
        selectMode =true;
        for(int i=0;i<browserAdapterList.size();i++){
            browserAdapterList.get(i).setSelMode(shotImage);
        }
    }
    /**
     *分手动选择
     */
    public void setSelMode() {
        selectMode = true;
        for (int i = 0; i < browserAdapterList.size(); i++) {
            browserAdapterList.get(i).setSelMode();
        }
    }

    /**
     *全选：重新加载数据集
     */
    public void selecteAll() {
        browserAdapterList.clear();
        galleryItems.clear();

        /**
         *过滤检索
         */
        reclist = checkFilterMode();
        dataList =getLocalRecDateList();
        for (int i = 0; i < dataList.size(); i++) {
            //匹配时间进行分配
            String date=dataList.get(i);
            List<LocalRec>curList=new ArrayList<>();
            for (int j = 0; j <reclist.size(); j++) {
                if (reclist.get(j).recDate.equals(date)) {
                    //放入图片
                    curList.add(reclist.get(j));
                }
            }
            GalleryItemEntity entity=new GalleryItemEntity(date,curList);
            galleryItems.add(entity);
        }
        if (browserAdapterList.size() == 0) {
            for (int i = 0; i < galleryItems.size(); i++) {
                itemEntity = galleryItems.get(i);
                if (filterContact!=null){
                    filterContact.setFilterResults(reclist);
                }
                adapter=new ImageBrowserAdapter(mContext,utilsFrag,itemEntity.recList,filterContact);
                adapter.selecteAll();
                browserAdapterList.add(adapter);
            }
        }

        notifyDataSetChanged();
    }

    public HeaderViewHolder getHeaderViewHolder(){
        return headerViewHolder;
    }
    /**
     *通知所有checkbox取消勾选
     */

    public void cancelSelectAll() {
        browserAdapterList.clear();
        galleryItems.clear();
        /**
         *过滤检索
         */
        reclist = checkFilterMode();
        dataList =getLocalRecDateList();
        for (int i = 0; i < dataList.size(); i++) {
            //匹配时间进行分配
            String date=dataList.get(i);
            List<LocalRec>curList=new ArrayList<>();
            for (int j = 0; j <reclist.size(); j++) {
                if (reclist.get(j).recDate.equals(date)) {
                    //放入图片
                    curList.add(reclist.get(j));
                }
            }
            GalleryItemEntity entity=new GalleryItemEntity(date,curList);
            galleryItems.add(entity);
        }
        if (browserAdapterList.size() == 0) {
            for (int i = 0; i < galleryItems.size(); i++) {
                itemEntity = galleryItems.get(i);
                if (filterContact!=null){
                    filterContact.setFilterResults(reclist);
                }
                adapter=new ImageBrowserAdapter(mContext,utilsFrag,itemEntity.recList,filterContact);
                adapter.cancelSelectAll();
                browserAdapterList.add(adapter);
            }
        }

        notifyDataSetChanged();
    }

    /**
     *过滤检索
     */
    private List<LocalRec> checkFilterMode() {


        if (filterContact == null || (TextUtils.isEmpty(filterContact.getFilterDeviceId()) && TextUtils.isEmpty(filterContact.getFilterTime()))) {
            reclist = getAllLocalRec();
        } else {

            if (!TextUtils.isEmpty(filterContact.getFilterDeviceId()) && !TextUtils.isEmpty(filterContact.getFilterTime())) {
                reclist = getAllLocalRecByTime(filterContact.getFilterTime());
                reclist= getAllLocalRecByContactIdAndTime(filterContact.getFilterDeviceId());
            } else {
                if (!TextUtils.isEmpty(filterContact.getFilterDeviceId())) {
                    reclist = getAllLocalRecByContactId(filterContact.getFilterDeviceId());
                } else if (!TextUtils.isEmpty(filterContact.getFilterTime())) {
                    reclist = getAllLocalRecByTime(filterContact.getFilterTime());
                }
            }

        }
        return reclist;
    }

    /**
     * Size of the filtered list from the last rebuild or getReclistCur call; filteNotifyChange
     * uses it to decide whether to show the empty-result toast.
     */
    public int getReclistSize(){
        return reclist.size();
    }

    /**
     * Returns the master list itself, not a copy, so changes made by the caller change this
     * adapter's data.
     */
    public List<LocalRec> getReclistAll() {
        return localRecAllList;
    }

    /**
     * With a device filter it recomputes reclist from the master list by device only, dropping any
     * time filter, and sorts it by LocalRec's natural order; otherwise it sorts the master list in
     * place and returns it.
     */
    public List<LocalRec> getReclistCur() {
        List<LocalRec>data;
        if(filterContact!=null&&!TextUtils.isEmpty(filterContact.getFilterDeviceId())){

            AppLogger.log("按设备查找（需要返回指定id的所有影像）");
            data= getAllLocalRecByContactId(filterContact.getFilterDeviceId());
            Collections.sort(data);

        }else {
            Collections.sort(localRecAllList);
            data=localRecAllList;
        }
        return data;
    }

    /**
     * Returns the dates from the last rebuild, or a new empty list if none has run.
     */
    public List<String> getDataList() {
        return dataList!=null?dataList:new ArrayList<String>();
    }

    public List<String> getDataListBydeviceId(String mContactId) {
        return dataList!=null?dataList:new ArrayList<String>();
    }


    /**
     * Holds the header's two clickable filter areas and their labels.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout filter1;
        public LinearLayout filter2;
        public LinearLayout parentView;
        public TextView tvFilter1;
        public TextView tvFilter2;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            filter1=(LinearLayout) itemView.findViewById(R.id.ll_filte_1);
            filter2=(LinearLayout) itemView.findViewById(R.id.ll_filte_2);
            parentView=(LinearLayout) itemView.findViewById(R.id.ll_filte_area);
            tvFilter1=(TextView) itemView.findViewById(R.id.tv_filte_1);
            tvFilter2=(TextView) itemView.findViewById(R.id.tv_filte_2);
        }
    }
    /**
     * One date row: the date label, the GridView holding that day's images, and a circle view that
     * onBindViewHolder always hides.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_time;
        public GalleryCircleView circleView;
        public GridView gridview;
        public ItemViewHolder( View view) {
            super(view);
            gridview=(GridView) view.findViewById(R.id.recyclerView);
            tv_time=(TextView)view.findViewById(R.id.tv_time);
            circleView=(GalleryCircleView) view.findViewById(R.id.circleview);

        }
    }
    //方格布局
    public  class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space ;

        public SpaceItemDecoration( int space) {
            this.space = space;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every child gets top spacing; only children in the first column, positions 0, 3,
                // 6 and so on, skip left spacing, so for example position 4 gets both top and left
                // space.
                if (parent.getChildPosition(view) % 3 == 0) {
                    outRect.top = space;
                } else {
                    outRect.top = space;
                    outRect.left = space;
                }

        }
    }
}
