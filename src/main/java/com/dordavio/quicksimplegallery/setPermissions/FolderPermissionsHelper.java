/*
 * Maps folder paths and content URIs to persisted Storage Access Framework grants and builds
 * document URIs from them. The central pass is fillPermissions: it reads the persisted
 * read-and-write grants from the ContentResolver, turns each grant's tree document id into a file
 * path through getIdAndPathFromUri, and marks every FolderItem that the grant covers. Several
 * counting, lookup and dialog helpers first reduce input paths to unique parent folders with
 * getUniqueFolders and then rely on that pass. getIdAndRelativePathFromPath turns a path back into
 * a volume id and relative path so that tree and document URIs can be built under the external
 * storage authority. Two static lists cache the always-writeable public folders and are filled on
 * first use.
 */
package com.dordavio.quicksimplegallery.setPermissions;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.StorageUtils;
import com.dordavio.quicksimplegallery.contentProvider.MyFileProvider;
import com.dordavio.quicksimplegallery.fragments.CustomizableDialogFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FolderPermissionsHelper {

    /**
     * Result of getDisplayNameAndPathFromUri; both fields stay null when the URI has no "/tree/"
     * segment.
     */
    public static class DisplayNameAndPath {
        public String name;
        public String path;
    }

    /**
     * Tree document id of a grant and the file path derived from it; path stays null when the id
     * contains no colon.
     */
    public static class IdAndPath {
        public String id;
        public String path;
    }

    /**
     * Volume id with its trailing colon, such as "primary:", plus the path below the volume root
     * without a leading slash; callers concatenate the two to form a document id.
     */
    public static class IdAndRelativePath {
        public String id;
        public String relativePath;
    }

    /**
     * One folder to check. fillPermissions sets hasPermission and, when a persisted grant covers
     * the folder, stores that grant in uriPermission; always-writeable folders get hasPermission
     * true with uriPermission left null.
     */
    public static class FolderItem {
        public FolderItem(String path) {
            this.path = path;
        }
        public FolderItem(String path, boolean hasPermission) {
            this.path = path;
            this.hasPermission = hasPermission;
        }

        public String path;
        public boolean hasPermission = false;
        public UriPermission uriPermission;
    }

    /**
     * Converts a tree URI's document id into a file path: "primary:DCIM/Camera" becomes the
     * internal storage root plus "/DCIM/Camera", and "XXXX:Pictures" becomes
     * "/storage/XXXX/Pictures". A whole-volume grant "primary:" first becomes root + "/" and is
     * then trimmed to the root itself.
     */
    public static IdAndPath getIdAndPathFromUri(Uri treeUri) {
        String path = null;
        IdAndPath data = new IdAndPath();

        String docId = DocumentsContract.getTreeDocumentId(treeUri);

        if (docId.startsWith("primary:")) {
            path = docId.replace("primary:", StorageUtils.getInternalStorageRoot() + "/");
        } else {
            // Other storage devices (e.g. SD Card, USB drive) will have another id like "748F-453E:".
            int index = docId.indexOf(":");
            // An id with no colon leaves path null, and callers treat a null path as matching
            // nothing.
            if (index >= 0) {
                String otherStorageId = docId.substring(0, index);
                path = docId.replace(otherStorageId + ":", "/storage/" + otherStorageId + "/");
            }
        }

        // The trailing slash is trimmed so callers can append "/" for prefix tests without
        // producing a doubled slash.
        if (path != null && path.endsWith("/"))
            path = path.substring(0, path.length() - 1);

        data.id = docId;
        data.path = path;
        return data;
    }

    public static void fillPermissions(ArrayList<FolderItem> items) {
        fillPermissions(items, true);
    }
    /**
     * A later matching grant overwrites the uriPermission set by an earlier one. With
     * resetPermissions false, existing hasPermission values are kept and can only turn true, and
     * always-writeable folders get no automatic permission.
     */
    public static void fillPermissions(ArrayList<FolderItem> items, boolean resetPermissions) {
        ContentResolver cr = Globals.mApplicationContext.getContentResolver();
        List<UriPermission> grantedPermissions = cr.getPersistedUriPermissions();

        // Reset all permissions; folders that are always writeable keep theirs
        if (resetPermissions){
            for (FolderItem item : items) {
                item.hasPermission = false;

                if (isLocationAlwaysWriteable(item.path)) {
                    item.hasPermission = true;
                }
            }
        }

        // Only permissions with both read and write access count
        for (UriPermission permission : grantedPermissions) {
            // Long.MIN_VALUE is the platform's invalid persisted time, so grants that are not
            // actually persisted are ignored.
            if (Long.MIN_VALUE == permission.getPersistedTime())
                continue;

            if (!permission.isWritePermission() || !permission.isReadPermission())
                continue;

            Uri permissionUri = permission.getUri();
            String path;

            String docId = DocumentsContract.getTreeDocumentId(permissionUri);

            if (docId.startsWith("primary:")) {
                path = docId.replace("primary:", StorageUtils.getInternalStorageRoot() + "/");
            } else {
                // Other storage devices (e.g. SD Card, USB drive) will have another id like "748F-453E:".
                int index = docId.indexOf(":");
                if (index >= 0) {
                    String otherStorageId = docId.substring(0, index);
                    path = docId.replace(otherStorageId + ":", "/storage/" + otherStorageId + "/");
                }
            }

            IdAndPath data = getIdAndPathFromUri(permissionUri);

            if (data.path != null) {
                for (FolderItem item : items) {
                    if (CommonFunctions.isFromCustomUri(item.path)) {
                        // Content URI items are matched by a string prefix against the granted
                        // tree URI that must end at a folder boundary, not by decoded path.
                        if (isUriInsideGrant(item.path, permissionUri.toString())) {
                            item.hasPermission = true;
                            item.uriPermission = permission;
                        }
                    } else {
                        // If the path points to a folder inside the folder to which we have permission,
                        // mark it as true also.
                        if (item.path.startsWith(data.path + "/") || item.path.equals(data.path) )  {
                            item.hasPermission = true;
                            item.uriPermission = permission;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first persisted read-write grant whose derived path equals the given path or is
     * an ancestor folder of it, or null when none does; path must not be null.
     */
    public static Uri getPermissionUriForPath(String path) {
        ContentResolver cr = Globals.mApplicationContext.getContentResolver();
        List<UriPermission> grantedPermissions = cr.getPersistedUriPermissions();

        // Only permissions with both read and write access count
        for (UriPermission permission : grantedPermissions) {
            if (Long.MIN_VALUE == permission.getPersistedTime())
                continue;

            if (!permission.isWritePermission() || !permission.isReadPermission())
                continue;

            Uri permissionUri = permission.getUri();
            String pathFromUri;

            String docId = DocumentsContract.getTreeDocumentId(permissionUri);

            if (docId.startsWith("primary:")) {
                pathFromUri = docId.replace("primary:", StorageUtils.getInternalStorageRoot() + "/");
            } else {
                // Other storage devices (e.g. SD Card, USB drive) will have another id like "748F-453E:".
                int index = docId.indexOf(":");
                if (index >= 0) {
                    String otherStorageId = docId.substring(0, index);
                    pathFromUri = docId.replace(otherStorageId + ":", "/storage/" + otherStorageId + "/");
                }
            }

            IdAndPath data = getIdAndPathFromUri(permissionUri);

            if (data.path != null) {
                if (path.startsWith(data.path + "/") || path.equals(data.path) )  {
                    return permission.getUri();
                }
            }
        }

        return null;
    }

    /**
     * Same search as getPermissionUriForPath, but for content URIs: the URI text is compared with
     * each grant's tree URI text through isUriInsideGrant.
     */
    public static Uri getPermissionUriForUri(Uri uri) {
        ContentResolver cr = Globals.mApplicationContext.getContentResolver();
        List<UriPermission> grantedPermissions = cr.getPersistedUriPermissions();

        // Only permissions with both read and write access count
        for (UriPermission permission : grantedPermissions) {
            if (Long.MIN_VALUE == permission.getPersistedTime())
                continue;

            if (!permission.isWritePermission() || !permission.isReadPermission())
                continue;

            Uri permissionUri = permission.getUri();

            // String prefix test on the URI text that must end at a folder boundary.
            if (isUriInsideGrant(uri.toString(), permissionUri.toString())) {
                return permissionUri;
            }
        }

        return null;
    }

    /**
     * Builds a document URI for a file under the first grant that covers it, using volume id +
     * relative path as the document id, e.g. "primary:DCIM/A.jpg"; returns null when no grant
     * covers the path.
     */
    public static Uri getUriWithPermissionForFilePath(String path) {
        IdAndRelativePath idAndRelativePath = getIdAndRelativePathFromPath(path);

        Uri permissionUriForPath = getPermissionUriForPath(path);

        if (permissionUriForPath == null)
            return null;

        // Let's use one of the file's parent URIs as having correct permission
        return DocumentsContract.buildDocumentUriUsingTree(permissionUriForPath,
                (idAndRelativePath.id) + idAndRelativePath.relativePath);
    }

    public static Uri getUriWithPermissionForFolderPath(String path) {
        return getUriWithPermissionForFolderPath2(path);
    }

    /**
     * Finds the covering grant by running fillPermissions on a single item, rebuilds the grant's
     * tree URI under the external storage authority, and returns the folder's document URI inside
     * it. Folders covered only as always-writeable return null, since their item gets no
     * uriPermission.
     */
    public static Uri getUriWithPermissionForFolderPath2(String path) {
        if (path == null)
            return null;

        IdAndRelativePath idAndRelativePath = getIdAndRelativePathFromPath(path);

        ArrayList<FolderItem> folderItems = new ArrayList<>();
        FolderItem folderItem = new FolderItem(path);
        folderItems.add(folderItem);

        FolderPermissionsHelper.fillPermissions(folderItems);

        if (folderItem.uriPermission == null)
            return null;

        Uri permissionUri = folderItem.uriPermission.getUri();

        // Let's use one of the file's parent URIs as having correct permission
        String treeDocumentId = DocumentsContract.getTreeDocumentId(permissionUri);
        Uri uri = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents",
                treeDocumentId);

        uri = DocumentsContract.buildDocumentUriUsingTree(uri,
                    (idAndRelativePath.id) + idAndRelativePath.relativePath);

        return uri;
    }


    public static Uri getUriWithPermissionForUri(String uriStr) {
        Uri uri = Uri.parse(uriStr);
        return getUriWithPermissionForUri(uri);
    }

    /**
     * Resolves a content URI to a document URI under the first grant that contains it. The
     * document id used is the input's own tree document id, so the result names the root of the
     * input's tree as seen through the grant.
     */
    public static Uri getUriWithPermissionForUri(Uri uri) {
        if (uri == null)
            return null;

        Uri permissionUriForPath = getPermissionUriForUri(uri);

        if (permissionUriForPath == null)
            return null;

        // Let's use one of the file's parent URIs as having correct permission
        String treeDocumentId = DocumentsContract.getTreeDocumentId(uri);
        return DocumentsContract.buildDocumentUriUsingTree(
                permissionUriForPath,
                treeDocumentId);
    }



    public static Uri getPermissionLikeUriForUri(Uri uri) {
        // Builds a document URI for the tree's own document, using the tree URI itself
        return DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
    }

    /**
     * Splits a file path into a volume id and a relative path. "<internal root>/DCIM/A" gives
     * "primary:" and "DCIM/A"; a path under an SD or USB root such as "/storage/XXXX/DCIM" gives
     * the root folder name plus a colon, "XXXX:", and "DCIM". Returns null for a null path or for
     * a path under no known root.
     */
    public static IdAndRelativePath getIdAndRelativePathFromPath(String path) {
        // Each call overwrites the shared debug string, then appends the branch taken, the roots
        // checked and the resulting relative path.
        Globals.mExtendedDebugData = path;

        if (path == null)
            return null;

        String id = null;
        String relativePath = null;

        String internalStorage = StorageUtils.getInternalStorageRoot();
        if (path.startsWith(internalStorage)) {
            Globals.mExtendedDebugData += ";internal";

            id = "primary:";
            relativePath = path.substring(internalStorage.length());

            Globals.mExtendedDebugData += "relative=" + relativePath;
        } else {
            Globals.mExtendedDebugData += ";not internal";

            // The loop does not stop at a match, so when several roots prefix the path, the last
            // matching one in the list wins.
            for (String rootPath : StorageUtils.getSDAndUSBCardRoots(null)) {
                Globals.mExtendedDebugData += ";" + rootPath;

                if (path.startsWith(rootPath)) {
                    File rootFile = new File(rootPath);
                    id = rootFile.getName() + ":";
                    relativePath = path.substring(rootPath.length());

                    Globals.mExtendedDebugData += ";relative=" + relativePath;
                }
            }
        }

        // A path under no storage root has no document id.
        if (relativePath == null)
            return null;

        // The leading slash is stripped so that id + relativePath reads "primary:DCIM/A" rather
        // than "primary:/DCIM/A"; a path equal to the root gives an empty relative path.
        if (relativePath.startsWith("/")) {
            relativePath = relativePath.substring(1);
        }

        IdAndRelativePath data = new IdAndRelativePath();
        data.id = id;
        data.relativePath = relativePath;

        return data;
    }

    /**
     * Builds a tree URI rooted at the folder itself and the document URI of that same folder
     * within it, e.g. tree id and document id both "primary:DCIM/Camera".
     */
    public static Uri getExactUriForFolderPath(String path) {
        if (path == null)
            return null;

        IdAndRelativePath idAndRelativePath = getIdAndRelativePathFromPath(path);

        // E.g. DocumentsContract.buildTreeDocumentUri(DocumentProvider.AUTHORITY, (rootId + pathAfter));
        Uri uri = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", (idAndRelativePath.id + idAndRelativePath.relativePath));

        // E.g. DocumentsContract.buildDocumentUriUsingTree(treeUri, (rootId + pathAfter));
        uri = DocumentsContract.buildDocumentUriUsingTree(uri, (idAndRelativePath.id + idAndRelativePath.relativePath));

        return uri;
    }

    /**
     * Builds a tree URI rooted at the file's parent folder and the file's document URI inside it:
     * "<internal root>/DCIM/A.jpg" gives tree id "primary:DCIM" and document id
     * "primary:DCIM/A.jpg".
     */
    public static Uri getExactUriForFilePath(String path) {
        if (path == null)
            return null;

        IdAndRelativePath idAndRelativePath = getIdAndRelativePathFromPath(path);
        File file = new File(path);
        IdAndRelativePath idAndRelativePathForParentFolder = getIdAndRelativePathFromPath(file.getParent());

        // E.g. DocumentsContract.buildTreeDocumentUri(DocumentProvider.AUTHORITY, (rootId + pathAfter));
        Uri uri = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents",
                (idAndRelativePath.id + idAndRelativePathForParentFolder.relativePath));

        // E.g. DocumentsContract.buildDocumentUriUsingTree(treeUri, (rootId + pathAfter));
        uri = DocumentsContract.buildDocumentUriUsingTree(uri,
                (idAndRelativePath.id + idAndRelativePath.relativePath));

        return uri;
    }

    public static int getNumFoldersWithoutPermissions(ArrayList<FolderItem> items) {
        return getNumFoldersWithoutPermissions(items, true);
    }

    /**
     * fillPermissions mutates the given items before counting, so callers can inspect
     * hasPermission afterwards; an empty list gives 0.
     */
    public static int getNumFoldersWithoutPermissions(ArrayList<FolderItem> items, boolean resetPermissions) {
        fillPermissions(items, resetPermissions);

        int resultCount = 0;

        for (FolderItem item : items) {
            if (!item.hasPermission) {
                ++resultCount;
            }
        }

        return resultCount;
    }

    /**
     * Returns the first item, in list order, that still lacks permission after fillPermissions, or
     * null if every item has it.
     */
    public static FolderItem getFirstFoldersWithoutPermissions(ArrayList<FolderItem> items, boolean resetPermissions) {
        fillPermissions(items, resetPermissions);

        for (FolderItem item : items) {
            if (!item.hasPermission) {
                return item;
            }
        }

        return null;
    }

    // Asks for permission if needed
    public static boolean checkFoldersPermissions(ArrayList<String> paths, Context context) {
        // The original paths, not their parent folders, are checked and passed to
        // SetFolderPermissionsActivity under the "uniquePaths" extra; the result is true exactly
        // when that activity was started.
        ArrayList<FolderItem> items = new ArrayList<>();

        for (String path : paths) {
            FolderItem item = new FolderItem(path);
            items.add(item);
        }

        int numFoldersNoPermission = FolderPermissionsHelper.getNumFoldersWithoutPermissions(items);

        if (numFoldersNoPermission > 0) {
            // If the launch fails, the path count is saved to the debug string and as a Firebase
            // Crashlytics custom key, and the exception is then rethrown to the caller.
            try {
                Intent intent = new Intent(context, SetFolderPermissionsActivity.class);
                intent.putStringArrayListExtra("uniquePaths", paths);
                context.startActivity(intent);
            } catch (Exception e) {
                Globals.mExtendedDebugData = "numItems = " + paths.size();
                com.google.firebase.crashlytics.FirebaseCrashlytics
                        .getInstance().setCustomKey("numItems", paths.size());
                throw e;
            }
        }

        return numFoldersNoPermission > 0;
    }

    // Asks for permission if needed
    public static boolean checkFilesPermissionsAndShowDialogIfNeeded(ArrayList<String> paths, Context context,
                                                                     ActivityResultLauncher<Intent> activityResultLauncher){
        return checkFilesPermissionsAndShowDialogIfNeeded(paths, context, activityResultLauncher, false);
    }

    /**
     * File paths are reduced to unique folders before counting. useAlwaysWritableFolders is passed
     * as the reset flag; because the new items start as false, passing false means the
     * always-writeable exemption is never applied and such folders count as missing.
     */
    public static boolean checkFilesPermissionsAndShowDialogIfNeeded(ArrayList<String> paths, Context context,
            ActivityResultLauncher<Intent> activityResultLauncher, boolean useAlwaysWritableFolders) {
        ArrayList<FolderItem> uniqueItems = getUniqueFolders(paths);

        int numFoldersNoPermission = FolderPermissionsHelper.getNumFoldersWithoutPermissions(uniqueItems,
                useAlwaysWritableFolders);

        if (numFoldersNoPermission > 0) {
            ArrayList<String> uniquePaths = getUniqueFoldersAsStringArray(paths);

            try {
                Intent intent = new Intent(context, SetFolderPermissionsActivity.class);
                intent.putStringArrayListExtra("uniquePaths", uniquePaths);
                intent.putExtra("includeAlwaysWritableFolders", useAlwaysWritableFolders);
                 // The result returns through the caller's launcher, and the same flag is
                 // forwarded as "includeAlwaysWritableFolders".
                 activityResultLauncher.launch(intent);
            } catch (Exception e) {
                Globals.mExtendedDebugData = "numItems = " + uniquePaths.size();
                com.google.firebase.crashlytics.FirebaseCrashlytics
                        .getInstance().setCustomKey("numItems", uniquePaths.size());
                throw e;
            }
        }

        return numFoldersNoPermission > 0;
    }

    public static ArrayList<FolderItem> getUniqueFolders(ArrayList<String> paths) {
        ArrayList<FolderItem> uniqueItems = new ArrayList<>();

        ArrayList<String> uniqueFolderPaths = getUniqueFoldersAsStringArray(paths);

        for (String path : uniqueFolderPaths) {
            FolderItem item = new FolderItem(path);
            uniqueItems.add(item);
        }

        return uniqueItems;
    }

    /**
     * Reduces file paths and content URIs to their parent folders, keeping first-seen order and
     * dropping duplicates with a linear contains check.
     */
    public static ArrayList<String> getUniqueFoldersAsStringArray(ArrayList<String> paths) {
        // At first, let's get the unique folder paths only
        // (files in one folder only need one permission)
        ArrayList<String> files = new ArrayList<>();

        for (String path : paths) {
            if (CommonFunctions.isFromCustomUri(path)) {
                // One file = one item
                // (path = content://com.android.externalstorage.documents/tree/4636-3935%3A/document/4636-3935%3ADCIM%2FScreenshots%2FScreenshot_20210430-054823_Chrome.jpg)
                int fileNameIndex = path.lastIndexOf("%2F");
                if (fileNameIndex < 0) {
                    // A file in the volume root has no encoded slash; its folder ends at the colon
                    int rootIndex = path.lastIndexOf("%3A");
                    if (rootIndex < 0 || !path.contains("/document/")) {
                        continue;
                    }
                    // Adding 3 keeps the "%3A" itself, so ".../document/X%3AA.jpg" gives
                    // ".../document/X%3A". URIs with neither an encoded slash nor an encoded
                    // colon, or without "/document/", are skipped.
                    fileNameIndex = rootIndex + 3;
                }

                // The part of the URI before the encoded file name is the parent folder
                String parentFile = path.substring(0, fileNameIndex);

                if (!files.contains(parentFile)) {
                    files.add(parentFile);
                }
            } else {
                File file = new File(path);
                // isDirectory checks the file system, so a directory path is kept as is, while a
                // file path, or a path that does not exist, is reduced to its parent.
                String parentFile = file.isDirectory() ? file.getAbsolutePath() : file.getParent();

                if (!files.contains(parentFile)) {
                    files.add(parentFile);
                }
            }
        }

        return files;
    }

    /**
     * True when uriStr starts with grantStr and the match ends at a folder boundary: an exact
     * match, a grant ending at a volume root ("%3A" or "/"), or remaining text that starts with
     * "/" or "%2F". With grant ".../tree/primary%3ADCIM", ".../tree/primary%3ADCIM%2FCamera"
     * matches but ".../tree/primary%3ADCIM2" does not.
     */
    private static boolean isUriInsideGrant(String uriStr, String grantStr) {
        if (!uriStr.startsWith(grantStr))
            return false;
        if (uriStr.length() == grantStr.length() || grantStr.endsWith("%3A") || grantStr.endsWith("/"))
            return true;
        String rest = uriStr.substring(grantStr.length());
        return rest.startsWith("/") || rest.startsWith("%2F");
    }

    /**
     * Returns the text before the last occurrence of the delimiter, or an empty string when the
     * delimiter is absent.
     */
    private static String substringBeforeLast(String text, String delimiter) {
        int index = text.lastIndexOf(delimiter);
        if (index == -1) return "";
        return text.substring(0, index);
    }

    /**
     * Releases every persisted grant for both read and write, so the grant-based checks above
     * report the folders as missing until they are granted again.
     */
    public static void releasePersistedUriPermissions() {
        ContentResolver cr = Globals.mApplicationContext.getContentResolver();
        List<UriPermission> grantedPermissions = cr.getPersistedUriPermissions();
        for (UriPermission permission : grantedPermissions) {
            cr.releasePersistableUriPermission(permission.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Rebuilds a file path from the text after "/tree/": ".../tree/primary%3ADCIM%2FCamera"
     * becomes "primary/DCIM%2FCamera", then "/storage/emulated/0/DCIM%2FCamera", and finally
     * "/storage/emulated/0/DCIM/Camera" with name "Camera". Any other volume id is placed under
     * "/storage/".
     */
    public static DisplayNameAndPath getDisplayNameAndPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        String uriStr = uri.toString();

        DisplayNameAndPath data = new DisplayNameAndPath();

        String findStr = "/tree/";
        int lastPartStartIndex = -1;
        int lastPathPart = uriStr.indexOf(findStr);
        if (lastPathPart < 0) {
            return data;
        }

        lastPartStartIndex = lastPathPart + findStr.length();

        String path = uriStr.substring(lastPartStartIndex);

        // Only the first literal colon becomes a slash, while every encoded colon is replaced.
        path = path.replaceFirst(":", "/");
        path = path.replace("%3A", "/");

        if (path.startsWith("primary")) {
            path = path.replaceFirst("primary", "/storage/emulated/0");
        } else {
            path = "/storage/" + path;
        }

        path = path.replace("%2F", "/");

        data.name = new File(path).getName();
        data.path = path;

        return data;
    }

    /**
     * Anything that is neither a content URI nor on internal storage, including a USB drive, is
     * reported as SD_CARD.
     */
    public static Globals.StorageLocationType getStorageLocationType(String path){
        if (CommonFunctions.isFromCustomUri(path)){
            return Globals.StorageLocationType.CUSTOM_LOCATION;
        } else if (StorageUtils.isPathOnInternalStorage(path)){
            return Globals.StorageLocationType.INTERNAL_STORAGE;
        } else {
            return Globals.StorageLocationType.SD_CARD;
        }
    }

    // Sometimes the path is in form like "/storage/E289-1B21/DCIM/Key.png"
    // and sometimes in form of "content://com.android.externalstorage.documents/tree/E289-1B21%3ADCIM/document/E289-1B21%3ADCIM%2FKey.png"
    public static String decodePath(String path){
        // Encoded slashes and colons are decoded first. "+" is escaped to "%2B" so that URLDecoder
        // keeps a literal plus instead of turning it into a space; if decoding throws, the partly
        // decoded text from the first step is returned.
        String decodedPath = path.replace("%2F", "/").replace("%3A", ":");

        try {
             decodedPath = URLDecoder.decode(decodedPath.replace("+", "%2B"), StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException | IllegalArgumentException ex){}

        return decodedPath;
    }

    /**
     * Content URIs are resolved through persisted grants and may yield null; plain paths go to
     * MyFileProvider.
     */
    public static Uri getUriFromPathOrUri(String pathOrUri, Activity activity){
        if (CommonFunctions.isFromCustomUri(pathOrUri)){
            return FolderPermissionsHelper.getUriWithPermissionForUri(pathOrUri);
        } else {
            return MyFileProvider.getUriFromPath(pathOrUri, activity);
        }
    }

    /**
     * Folder prefixes, each ending in "/", that count as writable without a grant on API 30 and
     * later; both lists are filled lazily by the methods below.
     */
    public static ArrayList<String> mAlwaysWriteableFolders = new ArrayList<>();
    public static ArrayList<String> mAlwaysWriteableFoldersForMediaStore = new ArrayList<>();

    /**
     * Synchronized so that the one-time fill and the scan do not interleave across threads. Below
     * API 30 it returns false; appending "/" to path lets the folder itself match, while a sibling
     * with a longer name does not.
     */
    public static synchronized boolean isLocationAlwaysWriteable(String path) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            return false;

        path += "/";

        // The list is filled only while it is empty, so later calls reuse the first result.
        if (mAlwaysWriteableFolders.size() == 0) {
            File publicDirectory = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            mAlwaysWriteableFolders.add(publicDirectory.getAbsolutePath() + "/");
        }

        for (String folder : mAlwaysWriteableFolders) {
            if (folder == null)
                continue;

            if (path.startsWith(folder))
                return true;
        }

        return false;
    }

    /**
     * Same prefix test against the public DCIM, Pictures and Movies folders; fillPermissions does
     * not consult this list.
     */
    public static boolean isLocationAlwaysWriteableForMediaStore(String path) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            return false;

        path += "/";

        if (mAlwaysWriteableFoldersForMediaStore.size() == 0) {
            File publicDirectoryDCIM = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM);

            File publicDirectoryPictures = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);

            File publicDirectoryMovies = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES);

            mAlwaysWriteableFoldersForMediaStore.add(publicDirectoryDCIM.getAbsolutePath() + "/");
            mAlwaysWriteableFoldersForMediaStore.add(publicDirectoryPictures.getAbsolutePath() + "/");
            mAlwaysWriteableFoldersForMediaStore.add(publicDirectoryMovies.getAbsolutePath() + "/");
        }

        for (String folder : mAlwaysWriteableFoldersForMediaStore) {
            if (folder == null)
                continue;

            if (path.startsWith(folder))
                return true;
        }

        return false;
    }

    // returns true if all have permission
    public static boolean doesAllFoldersHaveSAFPermission(ArrayList<String> paths){
        // If you want to ask if there is any dangerous permission issues with write permission,
        // you need to handle two groups:
        //
        // - the SAF folders which you need to query using getNumFoldersWithoutPermissions() function
        // - the "Always Writeable Folders" which are granted by the system automatically
        //      but they can be (partially?) disabled - see isLocationAlwaysWriteableForMediaStore()
        //
        // In this function, we check only the SAF folders but we consider all "Always writeable folders" as ok
        ArrayList<FolderPermissionsHelper.FolderItem> uniqueItems = getUniqueFolders(paths);
        int numFoldersNoPermission = FolderPermissionsHelper.getNumFoldersWithoutPermissions(uniqueItems);
        return numFoldersNoPermission == 0;
    }

    public static int getNumFoldersWithoutPermissionsByPath(ArrayList<String> paths){
        return getNumFoldersWithoutPermissionsByPath(paths, true);
    }

    public static int getNumFoldersWithoutPermissionsByPath(ArrayList<String> paths, boolean resetPermissions) {
        ArrayList<FolderPermissionsHelper.FolderItem> uniqueItems = getUniqueFolders(paths);

        return FolderPermissionsHelper.getNumFoldersWithoutPermissions(uniqueItems, resetPermissions);
    }

    /**
     * Returns the path of the first unique parent folder that lacks permission, or null when all
     * of them have it.
     */
    public static String getFirstFolderWithoutPermissionsByPath(ArrayList<String> paths, boolean resetPermissions){
        ArrayList<FolderPermissionsHelper.FolderItem> uniqueItems = getUniqueFolders(paths);
        FolderPermissionsHelper.FolderItem folderItem = FolderPermissionsHelper.getFirstFoldersWithoutPermissions(uniqueItems, resetPermissions);

        if (folderItem == null){
            return null;
        }

        return folderItem.path;
    }

    /**
     * Shows a one-button error dialog and returns true when any parent folder lacks a grant. The
     * OK button only dismisses the dialog, so the caller must act on the return value.
     */
    public static boolean showNoPermissionDialogIfNeeded(ArrayList<String> filePaths, AppCompatActivity activity){
        if (!FolderPermissionsHelper.doesAllFoldersHaveSAFPermission(filePaths)){
            CustomizableDialogFragment confirmationDialogFragment =
                    (CustomizableDialogFragment) CustomizableDialogFragment.newInstance(
                            CommonFunctions.getString(R.string.general_error),
                            CommonFunctions.getString(R.string.general_noCorrectPermission));

            confirmationDialogFragment.addPositiveButton(R.string.general_ok, confirmationDialogFragment::dismiss);
            confirmationDialogFragment.show(activity.getSupportFragmentManager(), "customizable_dialog");
            return true;
        } else {
            return false;
        }
    }
}
