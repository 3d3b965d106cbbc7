/*
 * Supplies the pages of the folder permissions screen. With mShowFoldersThatNeedPermissions set,
 * page 0 lists folders that still need a grant and page 1 lists granted ones; otherwise there is a
 * single granted page. getItem, getPageTitle and getCount all read the same flag, which keeps
 * pages and titles aligned.
 */
package com.dordavio.quicksimplegallery.setPermissions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;

import java.util.ArrayList;

public class FolderPermissionsViewPagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<String> mFolders;
    boolean mShowFoldersThatNeedPermissions;
    boolean mUseAlwaysWritableFolders;

    public FolderPermissionsViewPagerAdapter(@NonNull FragmentManager fm,
                                             ArrayList<String> folders, boolean showFoldersThatNeedPermissions,
                                             boolean useAlwaysWritableFolders /* e.g. /Downloads in Android 11 */) {
        super(fm);
        mFolders = folders;
        mShowFoldersThatNeedPermissions = showFoldersThatNeedPermissions;
        mUseAlwaysWritableFolders = useAlwaysWritableFolders;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Every position except 1 falls to default, so page 0 builds the needs-permission fragment
        // from the folder list and the always-writeable flag.
        if (mShowFoldersThatNeedPermissions) {
            switch(position) {
                default:
                    return new FoldersNeedPermissionsFragment(mFolders, mUseAlwaysWritableFolders);
                case 1:
                    return new FoldersGrantedPermissionsFragment();
            }
        }

        return new FoldersGrantedPermissionsFragment();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same position order as getItem.
        if (mShowFoldersThatNeedPermissions) {
            switch(position) {
                default:
                    return CommonFunctions.getString(R.string.permissionsActivity_permissionsNeeded);
                case 1:
                    return CommonFunctions.getString(R.string.permissionsActivity_permissionsGranted);
            }
        }

        return CommonFunctions.getString(R.string.permissionsActivity_permissionsGranted);
    }

    @Override
    public int getCount() {
        // Two pages, only if needed, if not, only one page
        return mShowFoldersThatNeedPermissions ? 2 : 1;
    }
}
