/*
 * Shows the skins available to the app as a single-choice list, checks the one whose name is
 * stored under the "skin_name" setting, and lets the user switch, download or delete skins. The
 * list starts from the skins found on the device by SkinUtils.searchSkin; a background task then
 * fetches the server's skins and merges in those with a url that are not already present locally.
 * Tapping a local entry either applies the built-in skin from settings alone or unzips its archive
 * in InstallSkinAsyncTask, while tapping a remote entry opens a download prompt whose completion
 * rebuilds the list. The two dialog fragments keep only this fragment's container id and a
 * serialized SkinInfo in their arguments, find the list fragment again when clicked, and then read
 * and change its mSkins, mAdapter and mSkinPosition directly.
 */
package com.elvedex.ycwb.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.adapter.GenericListAdapter;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.impl.IRefreshAbility;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.model.Skins;
import com.elvedex.ycwb.io.model.Skins.SkinInfo;
import com.elvedex.ycwb.ui.fragment.dialog.DownloadDialogFragment;
import com.elvedex.ycwb.ui.fragment.dialog.DownloadDialogFragment.OnDownloadFinishListener;
import com.elvedex.ycwb.utils.MaxTFileDirectory;
import com.elvedex.ycwb.utils.SkinUtils;
import com.elvedex.ycwb.utils.ToastUtil;
import com.elvedex.ycwb.utils.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkinsListFragment extends SherlockListFragment implements
        IRefreshAbility, OnItemClickListener {

    private static final String TAG = "SkinsListFragment";
    /**
     * Current rows in display order. Positions from the ListView, the context menu and the dialogs
     * are all indexes into this list, so it must change together with the adapter.
     */
    private List<SkinInfo> mSkins;
    private BaseAdapter mAdapter;
    /**
     * Row index of the applied skin. It restores the checked row after a tap that does not change
     * the skin, and it blocks deleting the skin in use.
     */
    private int mSkinPosition;
    /**
     * Name of the applied skin; rows are matched by name because positions shift when server skins
     * are merged in.
     */
    private String mSkinName;

    public static Fragment instance() {
        return new SkinsListFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Single choice mode lets setItemChecked mark exactly one row as the active skin.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Long presses on rows reach this fragment's onCreateContextMenu.
        getListView().setOnCreateContextMenuListener(this);
        // The local list is shown first so the screen is usable while the server request runs.
        fillContentView();
        new LoadSkinsListTask().execute();
    }

    public void fillContentView() {
        mSkins = SkinUtils.searchSkin();
        List<String> skinNames = getSkinsName(mSkins);
        mSkinName = MaxTApplication.getInstance().getSettingSharedPreferences()
                .getString("skin_name", "");
        L.i(TAG, "============================" + mSkinName);
        // If the saved name is not among the local skins, the first row is checked. For example, a
        // saved "" with three local skins gives indexOf -1, so the position becomes 0.
        mSkinPosition = skinNames.indexOf(mSkinName);
        mSkinPosition = mSkinPosition == -1 ? 0 : mSkinPosition;
        mAdapter = buildAdapter(mSkins);
        setListAdapter(mAdapter);
        getListView().setOnItemClickListener(this);
        // The check is set after the new adapter is attached so that it applies to the new rows.
        getListView().setItemChecked(mSkinPosition, true);
    }

    @Override
    public void refresh() {
        // Rebuilds from local skins only, dropping the merged server entries, then fetches the
        // server list again.
        fillContentView();
        new LoadSkinsListTask().execute();
    }

    private List<String> getSkinsName(List<SkinInfo> infos) {
        List<String> names = new ArrayList<String>();
        for (SkinInfo skinInfo : infos) {
            names.add(skinInfo.skinname);
        }
        return names;
    }

    /**
     * Rebuilds from a fresh local scan, then appends the old entries that have a url and whose
     * name the scan did not find. For example, old [A local, B remote] with a scan finding A and B
     * gives [A, B] using B's local info, while a scan finding only A gives [A, B remote].
     */
    private void updateSkinsListView() {
        List<SkinInfo> skins = SkinUtils.searchSkin();
        List<String> skinNames = getSkinsName(skins);
        for (SkinInfo info : mSkins) {
            L.i(TAG, "OldSkinInfo-->" + info);
            // Old entries without a url are local ones; they are dropped here when the rescan no
            // longer finds them.
            if (skinNames.indexOf(info.skinname) == -1
                    && info.url != null) {
                L.i("Skin", "toAddSkinInfo-->" + info);
                skins.add(info);
            }
        }
        for (SkinInfo info : skins) {
            L.i(TAG, "CurSkinInfo-->" + info);
        }
        mSkins = skins;
        mAdapter = new SkinAdapter(skins);
        getListView().setAdapter(mAdapter);
        // The position is looked up among local names only, so an applied skin the scan did not
        // find gives -1.
        mSkinPosition = skinNames.indexOf(mSkinName);
        getListView().setItemChecked(mSkinPosition, true);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
            long id) {
        final SkinInfo skinInfo = mSkins.get(position);
        // An empty url means the entry is stored on the device.
        if (TextUtils.isEmpty(skinInfo.url)) {
            L.i(TAG, "local-->fileName : " + skinInfo.filename);
            // The entry with this exact name literal is the built-in skin: it is applied through
            // settings alone with no archive to unpack, and isLocalSkin is set to true.
            if (skinInfo.skinname.equals("默认皮肤")) {
                SkinUtils.isLocalSkin = true;
                updateSkinSetting(position, skinInfo);
                ToastUtil.showShortTimeMsg(getString(
                        R.string.skin_change_successfull, skinInfo.skinname));
            } else {
                // Other local skins need their archive on disk. If it is gone, the row is removed
                // and the old check is restored, because the ListView has already moved the check
                // to the tapped row.
                if (SkinUtils.isSkinFileExist(skinInfo))
                    new InstallSkinAsyncTask(skinInfo, position).execute();
                else {
                    mSkins.remove(skinInfo);
                    mAdapter.notifyDataSetChanged();
                    ToastUtil.showShortTimeMsg(R.string.skin_can_not_change);
                    getListView().setItemChecked(mSkinPosition, true);
                }
            }
        } else {
            L.i(TAG, "remote : url--->" + skinInfo.url);
            // The check goes back to the applied skin because a remote skin is not applied until
            // it is downloaded and installed.
            getListView().setItemChecked(mSkinPosition, true);
            new TipDownloadSkinDialog(this, skinInfo).show(getFragmentManager(), "tip download");
        }
    }

    /**
     * Keeps this fragment's position and name in step with the setting that SkinUtils stores.
     */
    private void updateSkinSetting(int position, SkinInfo skinInfo) {
        mSkinPosition = position;
        mSkinName = skinInfo.skinname;
        SkinUtils.updateSkinStyleSetting(skinInfo);
    }

    private BaseAdapter buildAdapter(List<SkinInfo> list) {
        return new SkinAdapter(list);
    }

    /**
     * Resolves fileName inside the SD card skin directory and returns null unless its canonical
     * path lies strictly below that directory. For example, "a.zip" gives dir/a.zip, while
     * "../x.zip" or an absolute path elsewhere gives null. Comparing against the base plus a
     * separator also rejects a sibling directory whose name starts with the same characters, and a
     * failed canonicalization also gives null.
     */
    private static File getSkinFileInDirectory(String fileName) {
        File dir = MaxTFileDirectory.getSDCardSkinDirectory();
        File file = new File(dir, fileName);
        try {
            String base = dir.getCanonicalPath();
            if (!file.getCanonicalPath().startsWith(base + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        SkinInfo skinInfo = getSkinInfoFromContextMenuInfo(menuInfo);
        // The delete item is offered only when the filename is set and differs from the built-in
        // skin's name literal.
        if (skinInfo.filename != null &&
                !skinInfo.filename.equals("默认皮肤")) {
            menu.setHeaderTitle("操作");
            menu.add(0, 1, 0, "删除");
        }
    }

    /**
     * menuInfo must be the AdapterContextMenuInfo the ListView supplies; its position indexes
     * mSkins.
     */
    public SkinInfo getSkinInfoFromContextMenuInfo(ContextMenuInfo menuInfo) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        int clickSkinIndex = info.position;
        return mSkins.get(clickSkinIndex);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Id 1 is the delete item added in onCreateContextMenu.
        case 1:
            new DeleteSinDialog(this, item).show(getFragmentManager(), "delete skin");
            break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 要删的皮肤放在参数里;皮肤列表按它的容器id(EXTRA_LIST)在点击时再找,皮肤在其中按名称找:
     * 转屏重建后,宿主放进容器的是新的列表,服务器的皮肤可能还没加进来。
     */
    public static class DeleteSinDialog extends DialogFragment {
        private static final String EXTRA_LIST = "list";
        private static final String EXTRA_SKIN_INFO = "skin_info";

        /**
         * The framework recreates the dialog through this empty constructor, so all state lives in
         * the arguments.
         */
        public DeleteSinDialog() {
        }

        DeleteSinDialog(SkinsListFragment list, MenuItem item) {
            Bundle b = new Bundle();
            b.putInt(EXTRA_LIST, list.getId());
            b.putSerializable(EXTRA_SKIN_INFO, list.getSkinInfoFromContextMenuInfo(item.getMenuInfo()));
            setArguments(b);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final SkinInfo shown = (SkinInfo) getArguments().getSerializable(EXTRA_SKIN_INFO);
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.tip)
                    .setMessage(
                            getString(R.string.skin_confirm_delete,
                                    shown.skinname))
                    .setPositiveButton(R.string.sure,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final SkinsListFragment list = (SkinsListFragment) getFragmentManager()
                                            .findFragmentById(getArguments().getInt(EXTRA_LIST));
                                    // Finds the skin by name in the list as it is now; -1 falls
                                    // back to the serialized copy from the arguments.
                                    final int position = list.getSkinsName(list.mSkins).indexOf(shown.skinname);
                                    final SkinInfo skinInfo = position == -1 ? shown : list.mSkins.get(position);
                                    // Compares against the applied skin's current row so that the
                                    // skin in use is never deleted.
                                    if (list.mSkinPosition == position) {
                                        ToastUtil
                                                .showLongTimeMsg(R.string.skin_using_delete_failure);
                                    } else {
                                        File skinF = getSkinFileInDirectory(
                                                skinInfo.filename);
                                        // A null from the path check counts as failure, and a file
                                        // that is already gone counts as success, so its row can
                                        // still be removed.
                                        Boolean delSuccess = skinF != null;
                                        if (skinF != null && skinF.exists()) {
                                            delSuccess = skinF.delete();
                                        }
                                        if (delSuccess) {
                                            if (MaxTFileDirectory.getSDCardSkinDirectory().exists()) {
                                                MaxTFileDirectory.getSDCardSkinDirectory().delete();
                                            }
                                            list.mSkins.remove(skinInfo);
                                            list.mAdapter.notifyDataSetChanged();
                                            ToastUtil
                                                    .showShortTimeMsg(R.string.skin_delete_successfull);
                                            // Rebuilds from a fresh scan so that rows and the
                                            // checked position match what is on disk.
                                            list.updateSkinsListView();
                                        } else {
                                            ToastUtil
                                                    .showShortTimeMsg(R.string.skin_file_error_delete_failure);
                                        }
                                    }
                                }
                            }).setNegativeButton(R.string.cancel, null)
                    .create();
        }

    }

    /**
     * Unpacks a local skin archive into the app skin directory off the UI thread, then applies the
     * skin on success. It keeps the tapped entry and its row for onPostExecute.
     */
    class InstallSkinAsyncTask extends AsyncTaskEx<Void, Void, Boolean> {

        private SkinInfo skinInfo;
        private int position;

        public InstallSkinAsyncTask(SkinInfo info, int p) {
            skinInfo = info;
            position = p;
        }

        @Override
        protected void onPreExecute() {
            ToastUtil.showShortTimeMsg(getString(
                    R.string.skin_changing_waiting, skinInfo.skinname));
            // Restores the previous check while unpacking, because the tap has already moved it.
            getListView().setItemChecked(mSkinPosition, true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            File skinZip = SkinUtils.getSkinFile(skinInfo);
            File skinDir = MaxTFileDirectory.getAppSkinDirectory();
            if (skinDir.exists()) {
                skinDir.delete();
            }
            try {
                // An IOException from unzip yields false, and the stored setting is left as it
                // was.
                ZipUtil.unzip(skinZip.getAbsolutePath(),
                        MaxTFileDirectory.getAppSkinDirectory().getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                SkinUtils.isLocalSkin = false;
                ToastUtil.showShortTimeMsg(getString(
                        R.string.skin_change_successfull, skinInfo.skinname));
                // The view is touched only while attached to an activity, but the setting is
                // stored either way, so the change lasts even if the user has left the screen.
                if (getActivity() != null) {
                    getListView().setItemChecked(position, true);
                }
                updateSkinSetting(position, skinInfo);
            } else {
                ToastUtil.showShortTimeMsg(getString(
                        R.string.skin_change_failure, skinInfo.skinname));
            }
        }

    }

    /**
     * Inflates a new row on every call without reusing convertView. A skin with no url, or with a
     * url and a saved archive, gets the local layout; a url with no archive gets the remote
     * layout. Both layouts must have a CheckedTextView as their root.
     */
    class SkinAdapter extends GenericListAdapter<SkinInfo> {
        public SkinAdapter(List<SkinInfo> list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SkinInfo skinInfo = mList.get(position);
            View view = null;
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if (TextUtils.isEmpty(skinInfo.url)) {
                view = inflater.inflate(R.layout.skin_local_item, null);
            } else if (!SkinUtils.isSkinFileExist(skinInfo)) {
                view = inflater.inflate(R.layout.skin_remote_item, null);
            } else {
                view = inflater.inflate(R.layout.skin_local_item, null);
            }
            ((CheckedTextView) view).setText(skinInfo.skinname);
            return view;
        }

    }

    protected class LoadSkinsListTask extends AsyncTaskEx<Void, Void, Skins> {

        @Override
        protected void onPreExecute() {
            ToastUtil.showShortTimeMsg(R.string.skins_loading);
        }

        @Override
        protected Skins doInBackground(Void... v) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            Map<String, String> params = new HashMap<String, String>();
            // Screen size is sent as "width×height" under the key exactly as spelled; for example,
            // 720 by 1280 gives "720×1280".
            params.put(
                    "resalution",
                    displayMetrics.widthPixels + "×" + displayMetrics.heightPixels);
            params.put("version", getAppVersion());
            L.i(TAG, params.toString());
            return JsonFetcher.fetcherSkins("http://wap.news.example/app/skinInit.do?tstag=t", params);
        }

        @Override
        protected void onPostExecute(Skins result) {
            // 已离开皮肤页(或转屏后宿主换上了新的列表):没有列表可更新
            if (getActivity() == null) {
                return;
            }
            if (result != null) {
                L.i(TAG, result);
                // A false flag means the server declined the request, and its msg is shown
                // instead.
                if (!result.flag) {
                    ToastUtil.showShortTimeMsg(result.msg);
                } else {
                    // Server entries are appended to the current rows; updateSkinsListView then
                    // drops those whose names the local scan finds.
                    mSkins.addAll(result.skins);
                    updateSkinsListView();
                }
            } else {
                L.e(TAG,
                        "fetcher skins list failure ! please try again");
                ToastUtil.showLongTimeMsg(R.string.error_can_not_fetcher_data);
            }
        }

        /**
         * Returns the installed versionName, or "1.0" if the package lookup fails.
         */
        private String getAppVersion() {
            String versionName;
            try {
                versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionName = "1.0";
            }
            return versionName;
        }

    }

    /**
     * 与DeleteSinDialog一样,皮肤列表按容器id在点击时再找。
     */
    public static class TipDownloadSkinDialog extends DialogFragment {
        private static final String EXTRA_SKIN_INFO = "skin_info";
        private static final String EXTRA_LIST = "list";

        /**
         * The framework recreates the dialog through this empty constructor; the skin and the
         * container id come from the arguments.
         */
        public TipDownloadSkinDialog() {
        }

        TipDownloadSkinDialog(SkinsListFragment list, SkinInfo info) {
            Bundle b = new Bundle();
            b.putSerializable(EXTRA_SKIN_INFO, info);
            b.putInt(EXTRA_LIST, list.getId());
            setArguments(b);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final SkinInfo info = (SkinInfo) getArguments().getSerializable(
                    EXTRA_SKIN_INFO);
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.skin_download)
                    .setMessage(
                            getString(R.string.skin_confirm_download, info.skinname))
                    .setPositiveButton(
                            R.string.download,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final SkinsListFragment list = (SkinsListFragment) getFragmentManager()
                                            .findFragmentById(getArguments().getInt(EXTRA_LIST));
                                    // The download target must resolve inside the SD card skin
                                    // directory; otherwise no download starts.
                                    File skinFile = getSkinFileInDirectory(info.filename);
                                    if (skinFile == null) {
                                        ToastUtil.showShortTimeMsg(R.string.skin_can_not_change);
                                        return;
                                    }
                                    DownloadDialogFragment downloadDialog = DownloadDialogFragment
                                            .instance(getActivity().getString(
                                                    R.string.skin_download),
                                                    info.skinname, info.url, skinFile
                                                            .getAbsolutePath());
                                    downloadDialog
                                            .setOnDownloadFinishListener(new OnDownloadFinishListener() {
                                                @Override
                                                public void onFinish(String fileName) {
                                                    // Rebuilds from a fresh local scan so the downloaded
                                                    // skin replaces its remote entry once the scan finds
                                                    // it.
                                                    list.updateSkinsListView();
                                                }
                                            });
                                    downloadDialog.show(getFragmentManager(), "download skin");
                                }
                            }).setNegativeButton(R.string.cancel, null)
                    .create();
        }

    }

}
