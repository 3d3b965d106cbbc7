/*
 * Scans folders exposed through the Storage Access Framework by querying the child documents of a
 * tree URI, turning supported media files into ImageAdapterItem entries grouped under
 * FolderAdapterItem results. init fills a path-keyed map from already known folders, and
 * loadDataRecursively reads that map when Globals.removeDuplicatedFolders is set, so init must run
 * first for that filter to matter. loadDataRecursively walks a whole tree depth-first and adds one
 * result per folder that holds media. loadOneFolderData lists a single level into lists supplied
 * by the caller. Both close their cursor through closeQuietly.
 */
package com.dordavio.quicksimplegallery.classes;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class StorageAccessFrameworkManager {
    /**
     * Keyed by folder path; filled only by init and read only by the duplicate check in
     * loadDataRecursively.
     */
    HashMap<String, FolderAdapterItem> mFoldersMap = new HashMap<>();

    /**
     * A later item with the same mFolderPath replaces an earlier one, and the map is never
     * cleared, so repeated calls accumulate entries.
     */
    public void init(ArrayList<FolderAdapterItem> folders) {
        for (FolderAdapterItem item:folders) {
            mFoldersMap.put(item.mFolderPath, item);
        }
    }

    /**
     * rootUri stays the same through the recursion and is used to list children by folderId, while
     * treeUri changes at each level and is used to build item paths and to derive a filesystem
     * path. An exception is caught at the level where it happens, so only that folder and its
     * subtree are lost and the caller goes on with the siblings.
     */
    public void loadDataRecursively(Context context, Uri treeUri, Uri rootUri, String folderId, String folderName,
                                    ArrayList<FolderAdapterItem> resultsFolderList, boolean shouldLoadNomediaFile, boolean skipHiddenFolders, boolean skipHiddenFiles) {

        // An empty path means none could be derived from treeUri, and the duplicate check below
        // then always admits the folder.
        String normalFilePath = "";
        FolderPermissionsHelper.IdAndPath idAndPath = FolderPermissionsHelper.getIdAndPathFromUri(treeUri);
        if (idAndPath != null){
            normalFilePath = idAndPath.path;
            Log.i("BI", "id = " + idAndPath.id + ", normalFilePath= " + idAndPath.path);;
        }

        ContentResolver contentResolver = context.getContentResolver();
        // Children are listed through rootUri rather than treeUri because nested tree URIs are
        // built by string concatenation below.
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(rootUri, folderId);
        Cursor c = null;
        try {
            ArrayList<FolderDocument> internalFoldersList = new ArrayList<>();
            ArrayList<ImageAdapterItem> internalImagesList = new ArrayList<>();
            c = contentResolver.query(childrenUri,
                    new String[]{
                            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
                            DocumentsContract.Document.COLUMN_SIZE,
                            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                            DocumentsContract.Document.COLUMN_MIME_TYPE},
                    null, null,
                    null);
            final int documentIdCol = c.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID);
            final int displayNameCol = c.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
            final int sizeCol = c.getColumnIndex(DocumentsContract.Document.COLUMN_SIZE);
            final int lastModifiedCol = c.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
            final int mimeTypeCol = c.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE);

            // Combined with shouldLoadNomediaFile after the loop: detected true and flag true
            // skips this folder and its whole subtree, while any other combination scans it.
            boolean nomediaFileDetected = false;
            while (c.moveToNext()) {
                final String documentId = c.getString(documentIdCol);
                final String mimeType = c.getString(mimeTypeCol);
                final String displayName = c.getString(displayNameCol);
                final long size = c.getLong(sizeCol);
                final long lastModifiedDate = c.getLong(lastModifiedCol);

                if (displayName != null) {
                    if (displayName.equals(".nomedia")) {
                        nomediaFileDetected = true;
                    }
                }

                // With skipHiddenFolders set, names such as "cacheThumbs" or ".trash" are dropped,
                // so they are neither listed nor recursed into.
                if (mimeType != null && mimeType.equals(DocumentsContract.Document.MIME_TYPE_DIR)) {
                    // exclude cache folders and other hidden folders if option is enabled
                    boolean skipFolder = (skipHiddenFolders && (displayName.startsWith("cache") || displayName.startsWith(".")));
                    if (!skipFolder){
                        internalFoldersList.add(new FolderDocument(documentId, displayName));
                    }
                } else {
                    boolean isSupportedFileExtension = false;
                    if (displayName != null) {
                        isSupportedFileExtension = CommonFunctions.isSupportedExtension(displayName);
                    }

                    // The hidden-file rule runs after the extension check and overrides it, so
                    // ".a.jpg" is dropped even though its extension is supported.
                    if (skipHiddenFiles && displayName.startsWith(".")) isSupportedFileExtension = false;

                    if ((isSupportedFileExtension)) {
                        int type = CommonFunctions.getFileType(displayName);

                        final ImageAdapterItem item = new ImageAdapterItem();
                        item.documentId = documentId;
                        item.imageName = displayName;
                        item.folderPath = folderId;
                        item.size = size;
                        item.lastModificationDate = lastModifiedDate;
                        DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
                        // The path is the tree URI string plus an encoded slash and the raw
                        // display name, for example "…/tree/primary%3ADCIM" and "a.jpg" give
                        // "…/tree/primary%3ADCIM%2Fa.jpg".
                        item.imagePath = Uri.parse(treeUri.toString() + "%2F" + displayName).toString();
                        item.isFromCustomUri = true;
                        // Stored as an int flag, 1 for video and 0 for every other supported type.
                        item.isVideo = type == Globals.FILE_TYPE_VIDEO ? 1 : 0;
                        internalImagesList.add(item);
                    }
                }
            }
            if (!nomediaFileDetected || !shouldLoadNomediaFile) {
                // The result is identified by the current tree URI string, which is unique per
                // level because each child URI appends its own name.
                final FolderAdapterItem folderAdapterItem = new FolderAdapterItem(treeUri.toString(), folderId, folderName);
                folderAdapterItem.mImages.addAll(internalImagesList);
                folderAdapterItem.mStorageLocationType = Globals.StorageLocationType.CUSTOM_LOCATION;

                // A folder with no supported files is not added, but its subfolders are still
                // scanned below.
                if (folderAdapterItem.mImages.size() > 0){
                    // never add duplicates
                    if (!Globals.removeDuplicatedFolders ||
                            (Globals.removeDuplicatedFolders && normalFilePath.equals("")) ||
                            (Globals.removeDuplicatedFolders && !normalFilePath.equals("") && !mFoldersMap.containsKey(normalFilePath))){
                        // Reached when duplicate removal is off, when no filesystem path was
                        // derived, or when that path is absent from mFoldersMap filled by init.
                        resultsFolderList.add(folderAdapterItem);
                    }
                }

                // The parent is added before its children are scanned, so resultsFolderList ends
                // up in depth-first pre-order.
                for (FolderDocument folderDocument : internalFoldersList) {
                    // child uri is the parent tree uri followed by an encoded slash and the folder name
                    Uri internalUri = Uri.parse(treeUri.toString() + "%2F" + folderDocument.name);
                    // The collected folders are visited only after the cursor loop has finished,
                    // with rootUri and all three flags passed unchanged.
                    loadDataRecursively(context, internalUri, rootUri, folderDocument.id, folderDocument.name, resultsFolderList, shouldLoadNomediaFile, skipHiddenFolders, skipHiddenFiles);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so the cursor is released even when the query or
            // the loop threw.
            closeQuietly(c);
        }
    }

    /**
     * Lists only one level, through treeUri directly: each subfolder becomes an image-less
     * FolderAdapterItem in resultsFolderList, and each supported file is appended to
     * internalImagesList. Unlike the recursive scan, there is no .nomedia handling and no
     * hidden-folder filter.
     */
    public void loadOneFolderData(Context context, String parentDocumentId, Uri treeUri, String folderId, String folderName, ArrayList<FolderAdapterItem> resultsFolderList, ArrayList<ImageAdapterItem> internalImagesList, boolean skipHiddenFiles) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri folderUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, folderId);
        Cursor c = null;
        try {
            c = contentResolver.query(folderUri,
                    new String[]{
                            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
                            DocumentsContract.Document.COLUMN_SIZE,
                            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                            DocumentsContract.Document.COLUMN_MIME_TYPE},
                    null, null,
                    null);
            final int documentIdCol = c.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID);
            final int displayNameCol = c.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
            final int sizeCol = c.getColumnIndex(DocumentsContract.Document.COLUMN_SIZE);
            final int lastModifiedCol = c.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
            final int mimeTypeCol = c.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE);

            while (c.moveToNext()) {
                final String documentId = c.getString(documentIdCol);
                final String mimeType = c.getString(mimeTypeCol);
                final String displayName = c.getString(displayNameCol);
                final long size = c.getLong(sizeCol);
                final long lastModifiedDate = c.getLong(lastModifiedCol);

                if (mimeType != null && mimeType.equals(DocumentsContract.Document.MIME_TYPE_DIR)) {
                    // The folder path joins the parent id and the name with an encoded slash, for
                    // example "primary%3ADCIM" and "Camera" give "primary%3ADCIM%2FCamera".
                    FolderAdapterItem folder = new FolderAdapterItem(parentDocumentId + "%2F" + displayName, displayName);
                    resultsFolderList.add(folder);
                } else {
                    boolean isSupportedFileExtension = false;
                    if (displayName != null) {
                        isSupportedFileExtension = CommonFunctions.isSupportedExtension(displayName);
                    }

                    if (skipHiddenFiles && displayName.startsWith(".")) isSupportedFileExtension = false;

                    if ((isSupportedFileExtension)) {
                        int type = CommonFunctions.getFileType(displayName);

                        final ImageAdapterItem item = new ImageAdapterItem();
                        item.documentId = documentId;
                        item.imageName = displayName;
                        item.folderPath = folderId;
                        item.size = size;
                        item.lastModificationDate = lastModifiedDate;
                        // Built from parentDocumentId rather than from the tree URI, so these
                        // paths have a different form from those made by loadDataRecursively.
                        item.imagePath = parentDocumentId + "%2F" + displayName;
                        item.isFromCustomUri = true;
                        item.isVideo = type == Globals.FILE_TYPE_VIDEO ? 1 : 0;
                        internalImagesList.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(c);
        }
    }

    /**
     * A RuntimeException from close is rethrown to the caller, while a checked exception is
     * swallowed.
     */
    public void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {

        }
    }

    /**
     * The path must be a URI string, because it is parsed and its name is resolved by
     * FolderPermissionsHelper.
     */
    public static String getFolderNameFromPath(String path){
        return FolderPermissionsHelper.getDisplayNameAndPathFromUri(Uri.parse(path)).name;
    }

    /**
     * Holds a child folder's id and display name so recursion can take place after the cursor
     * loop, using the id for the query and the name for the child URI.
     */
    class FolderDocument {
        public FolderDocument(String id, String name) {
            this.id = id;
            this.name = name;
        }

        String id;
        String name;
    }
}
