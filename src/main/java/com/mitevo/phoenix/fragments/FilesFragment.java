/*
 * Browses the app's external files directory as a tree, using a stack of folders whose top is the
 * folder on screen, and lets the user open, share, delete or save files singly or as a selection.
 * onCreate sets up the root and the stack; onViewCreated binds views and starts a background scan
 * that posts back to refresh the list. Every refresh reads the stack top. Deletion removes entries
 * from the in-memory list at once and deletes on disk in a separate thread. Saving starts a
 * foreground service whose progress arrives as local broadcasts while the fragment is resumed.
 */
package com.mitevo.phoenix.fragments;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mitevo.phoenix.adapters.File;
import com.mitevo.phoenix.adapters.FileListAdapter;
import com.mitevo.phoenix.dialogs.DialogFactory;
import com.mitevo.phoenix.fragments.dialogs.files.FilePackage;
import com.mitevo.phoenix.services.FileIntentService;
import com.mitevo.phoenix.utils.FileUtils;
import com.mitevo.phoenix.utils.KotlinUtilsKt;
import com.mitevo.phoenix.views.RecyclerView;
import com.mitevo.phoenix.views.files.FileActionsView;

import resources.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import logging.Logger;

public class FilesFragment extends Fragment implements FileListAdapter.FileItemListener {

    private View backButton;
    private TextView titleView;
    private TextView subtitleView;
    private View progressContainer;
    private ProgressBar progressBar;
    private TextView statusText;
    private RecyclerView recyclerView;
    private FileActionsView fileActions;
    private View emptyView;
    private View loadingView;

    /**
     * Holds the package waiting on the storage permission result; it is cleared only after the
     * permission is granted and the service started.
     */
    private FilePackage pendingPackage;

    private FileListAdapter adapter;

    private File rootFile;

    /**
     * Navigation path from the root down to the folder shown; the root stays at the bottom because
     * navigateUp pops only while more than one entry remains.
     */
    private Stack<File> fileStack;

    private ActivityResultLauncher<String> permissionLauncher;

    /**
     * Set from the "extraStandalone" argument; when true the back button always shows, and
     * navigating up from the root or during a transfer pops the parent fragment manager's back
     * stack.
     */
    private boolean standalone;

    /**
     * Reads the progress value and status flags from each "actionFile" broadcast; missing extras
     * count as 0 progress, not finished and not failed.
     */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int progress = intent.getIntExtra("extraProgress", 0);
            boolean failed = intent.getBooleanExtra("extraFailed", false);
            boolean finished = intent.getBooleanExtra("extraFinished", false);
            updateProgress(progress, finished, failed);
        }
    };

    private void onFilesLoaded() {
        loadingView.setVisibility(View.GONE);
        refreshList();
    }

    /**
     * Runs off the main thread: fills the root's file list through FileUtils, then posts
     * onFilesLoaded to the RecyclerView so the views are touched only on the main thread.
     */
    private void loadFilesInBackground(Resources resources) {
        FileUtils.Companion.buildFileList(resources, rootFile, rootFile.getFiles());

        recyclerView.post(this::onFilesLoaded);
    }

    public enum FILE_OPERATION {
        DELETE,
        REQUEST_DELETE,
        SAVE
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerPermissionLauncher();

        java.io.File downloads = getContext().getExternalFilesDir(null);
        standalone = getArguments().getBoolean("extraStandalone");
        // The root file is titled with a string resource and keeps an empty list until the
        // background scan fills it.
        rootFile = new File(getResources().getString(R.string.doccam), downloads, FileUtils.Companion.getIconRes(downloads));
        rootFile.setFiles(new ArrayList<>());

        fileStack = new Stack<>();
        fileStack.push(rootFile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onDestroy() {
        setOperationsEnabled(false);
        super.onDestroy();
    }

    /**
     * Compares by identity, so only the very root object pushed in onCreate counts.
     */
    private boolean isAtRoot() {
        return rootFile == fileStack.peek();
    }

    private boolean isProgressShowing() {
        return progressContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true when it handled the back action. During a transfer or at the root, a standalone
     * fragment pops the back stack and other fragments return false so the caller handles it.
     * Otherwise one level is popped, selection ends and the list is redrawn.
     */
    public boolean navigateUp() {
        if (isProgressShowing()) {
            if (standalone) {
                getParentFragmentManager().popBackStackImmediate();
                return true;
            }

            return false;
        }

        if (fileStack.size() <= 1) {
            if (standalone) {
                getParentFragmentManager().popBackStackImmediate();
                return true;
            }

            return false;
        }

        fileStack.pop();
        exitSelectionMode();
        refreshList();
        return true;
    }

    /**
     * Absorbs clicks on the progress overlay so taps do not reach the views beneath it.
     */
    private static void onIgnoredClick(View view) {}

    private void onBackClicked(View view) {
        navigateUp();
    }

    private void openWith(Intent intent) {
        startActivity(intent);
    }

    private void shareWith(Intent intent) {
        startActivity(intent);
    }

    private void hideAfterFailure() {
        progressContainer.setVisibility(View.GONE);
    }

    private void hideAfterSuccess() {
        progressContainer.setVisibility(View.GONE);
    }

    public static FilesFragment newInstance(boolean standalone) {
        Bundle args = new Bundle();
        args.putBoolean("extraStandalone", standalone);

        FilesFragment fragment = new FilesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With an active selection it asks to delete the selected files; otherwise it targets the
     * current folder as a whole.
     */
    public void requestDeleteSelection() {
        if (adapter.isSelectionMode()) {
            confirmDelete(new FilePackage(adapter.getSelectedFiles()));
        } else {
            confirmDelete(new FilePackage(fileStack.peek(), true));
        }
    }

    /**
     * Returns null when no installed activity can view the URI, so the open choice is dropped from
     * the dialog.
     */
    private Intent createViewIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, FileUtils.Companion.getMimeType(uri));
        ComponentName resolveInfo = intent.resolveActivity(getContext().getPackageManager());
        return resolveInfo == null ? null : intent;
    }

    private boolean shouldShowBackButton() {
        if (standalone)
            return true;
        else
            return !isAtRoot();
    }

    private void refreshHeader() {
        updateHeader(false);
    }

    /**
     * A null intent becomes a null callback, so the dialog gets no action for that choice.
     */
    private void showOpenOrShareDialog(String title, Intent openIntent, Intent shareIntent) {
        Runnable openCallback = openIntent == null ? null : () -> openWith(openIntent);
        Runnable shareCallback = shareIntent == null ? null : () -> shareWith(shareIntent);
        DialogFactory.Companion.showDialogWithButtons(getChildFragmentManager(), requireContext(), title, shareCallback, openCallback);
    }

    private void registerPermissionLauncher() {
        permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> onPermissionResult(isGranted)
        );
    }

    /**
     * Shows the overlay on each update. finished wins over failed if both are set. Either end
     * state shows its message and hides the overlay 1500 ms later, while an in-progress update
     * only sets the bar and the downloading text.
     */
    private void updateProgress(int progress, boolean finished, boolean failed) {
        progressContainer.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);

        if (!finished && !failed) {
            statusText.setText(R.string.backup_downloading_files);
        } else if (finished) {
            statusText.setText(R.string.download_success);
            progressContainer.postDelayed(this::hideAfterSuccess, 1500);
        } else {
            statusText.setText(R.string.download_failed);
            progressContainer.postDelayed(this::hideAfterFailure, 1500);
        }
    }

    private void openFile(File file) {
        // The dialog gets a title only in standalone mode; otherwise null is passed.
        final String title = standalone ? getString(R.string.open_or_share_with) : null;
        // Exposes the file as a content URI from FileProvider, so receiving apps read it through
        // the FLAG_GRANT_READ_URI_PERMISSION set on both intents.
        final Uri uri = FileProvider.getUriForFile(
            getContext(),
            "net.mitevo.doccam",
            file.getFile()
        );
        final Intent openIntent = createViewIntent(uri);
        final Intent shareIntent = createShareIntent(uri);

        // If neither viewing nor sharing resolves to an activity, a toast replaces the dialog.
        if (openIntent == null && shareIntent == null) {
            Toast.makeText(getContext(), getString(R.string.disabled_share_file), Toast.LENGTH_SHORT).show();
        } else {
            showOpenOrShareDialog(title, openIntent, shareIntent);
        }
    }

    private void confirmDelete(final FilePackage filePackage) {
        DialogFactory.Companion.showDeleteFilesDialog(getChildFragmentManager(), getResources(), filePackage, () -> performDelete(filePackage));
    }

    private void performDelete(final FilePackage filePackage) {
        performOperation(FILE_OPERATION.DELETE, filePackage);
    }

    /**
     * DELETE acts immediately, REQUEST_DELETE only asks for confirmation, and the remaining value
     * SAVE saves. Selection mode ends after delete and save, but not after the confirmation
     * request, since that path reaches DELETE later.
     */
    public void performOperation(FILE_OPERATION operation, final FilePackage filePackage) {
        if (operation == FILE_OPERATION.DELETE) {
            removeFiles(filePackage);
            exitSelectionMode();
        } else if (operation == FILE_OPERATION.REQUEST_DELETE) {
            confirmDelete(filePackage);
        } else {
            saveFiles(filePackage);
            exitSelectionMode();
        }
    }

    private void saveFiles(FilePackage filePackage) {
        // Below Android Q the legacy storage permission is needed; if it is missing, the package
        // is parked, the request is launched, and onPermissionResult resumes it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !KotlinUtilsKt.hasPermission(requireContext(), WRITE_EXTERNAL_STORAGE)) {
            pendingPackage = filePackage;
            permissionLauncher.launch(WRITE_EXTERNAL_STORAGE);
        } else {
            startFileService(filePackage);
        }
    }

    private void startFileService(FilePackage filePackage) {
        Intent intent = new Intent(getContext(), FileIntentService.class);

        // A root package sends the folder itself; otherwise each wrapped file is unwrapped into a
        // java.io.File array for the service.
        if (filePackage.isRoot()) {
            intent.putExtras(FileIntentService.directoryBundle(filePackage.getFile().getFile()));
        } else {
            java.io.File[] files = new java.io.File[filePackage.getFiles().size()];

            for (int index = 0; index < files.length; index++) {
                files[index] = filePackage.getFiles().get(index).getFile();
            }

            intent.putExtras(FileIntentService.filesBundle(files));
        }

        // The overlay is shown at 0 right after the start, before the first broadcast arrives.
        ContextCompat.startForegroundService(getContext(), intent);
        updateProgress(0, false, false);
    }

    private Intent createShareIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, FileUtils.Companion.getMimeType(uri));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        ComponentName resolveInfo = intent.resolveActivity(getContext().getPackageManager());
        return resolveInfo == null ? null : intent;
    }

    /**
     * The current folder's in-memory list is changed first so the UI updates at once. Counts are
     * then recomputed from the root, and the disk deletion runs on a background thread.
     */
    private void removeFiles(FilePackage filePackage) {
        Logger.info("Start file removing…");
        List<File> files = fileStack.peek().getFiles();
        final List<File> filesToDelete = new ArrayList<>();

        // The targets are copied into a separate list, so the loop below can remove them from the
        // folder's list even when that is the same list.
        if (filePackage.isRoot()) {
            filesToDelete.addAll(filePackage.getFile().getFiles());
        } else {
            filesToDelete.addAll(filePackage.getFiles());
        }

        for (File file : filesToDelete) {
            files.remove(file);
        }

        FileUtils.Companion.updateFileCounts(getResources(), rootFile);
        refreshList();
        Logger.info("File removing finished…");

        new Thread(() -> finishRemoval(filesToDelete)).start();
    }

    /**
     * Static and given only the list, so the background thread keeps no reference to the fragment.
     */
    private static void finishRemoval(List<File> files) {
        Logger.info("Starting file removal…");
        int deleted = FileUtils.Companion.deleteFiles(files);
        Logger.info("File removal finished %d files deleted…", deleted);
    }

    /**
     * Selection mode ends right away, even when saving waits on a permission request.
     */
    public void saveSelection() {
        if (adapter.isSelectionMode()) {
            saveFiles(new FilePackage(adapter.getSelectedFiles()));
        } else {
            saveFiles(new FilePackage(fileStack.peek(), true));
        }

        exitSelectionMode();
    }

    /**
     * Restores the normal header: the back button per shouldShowBackButton, the folder subtitle in
     * place of the selection count, and operations enabled only if the folder has files.
     */
    private void exitSelectionMode() {
        fileActions.setInSelectionMode(false);
        backButton.setVisibility(shouldShowBackButton() ? View.VISIBLE : View.GONE);
        adapter.setSelectionMode(false);
        subtitleView.setText(fileStack.peek().getSubtitle());
        setOperationsEnabled(fileStack.peek().hasFiles());
    }

    private void refreshList() {
        adapter.setFiles(fileStack.peek().getFiles());
        refreshHeader();
        fileActions.setEnableOperations(fileStack.peek().hasFiles());
    }

    /**
     * loading is true only for the first draw before the scan, so the empty view stays hidden
     * until the files are known.
     */
    private void updateHeader(boolean loading) {
        final File headerFile = fileStack.peek();
        final boolean hasFiles = headerFile.hasFiles();
        backButton.setVisibility(shouldShowBackButton() ? View.VISIBLE : View.GONE);
        titleView.setText(headerFile.getTitle());
        subtitleView.setText(headerFile.getSubtitle());
        emptyView.setVisibility(loading || hasFiles ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(hasFiles ? View.VISIBLE : View.GONE);
    }

    private void setOperationsEnabled(boolean enabled) {
        Logger.info("Enable operations");
        fileActions.setEnableOperations(enabled);
    }

    /**
     * Registration follows onResume and onPause, so progress updates sent while paused are not
     * delivered to this fragment.
     */
    private void setReceiverRegistered(boolean registered) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());

        if (registered) {
            broadcastManager.registerReceiver(progressReceiver, new IntentFilter("actionFile"));
        } else {
            broadcastManager.unregisterReceiver(progressReceiver);
        }
    }

    /**
     * Resources are captured on the main thread before the thread starts, so the background work
     * does not call getResources on the fragment.
     */
    private void startLoading() {
        loadingView.setVisibility(View.VISIBLE);
        final Resources resources = getResources();

        new Thread(() -> loadFilesInBackground(resources)).start();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(R.id.back_button);
        titleView = view.findViewById(R.id.folder_title);
        subtitleView = view.findViewById(R.id.folder_info);
        emptyView = view.findViewById(R.id.empty_view);
        loadingView = view.findViewById(R.id.loading_view);

        fileActions = view.findViewById(R.id.file_actions_view);
        fileActions.setFileActions(new FileActionsView.FileActions() {
            @Override
            public void onCancel() {
                exitSelectionMode();
            }

            @Override
            public void onSelectAll() {
                adapter.selectAll();
            }

            @Override
            public void onUnselectAll() {
                adapter.unselectAll();
            }

            @Override
            public void onDelete() {
                requestDeleteSelection();
            }

            @Override
            public void onDownload() {
                saveSelection();
            }

            @Override
            public void onEnableSelection() {
                enterSelectionMode();
            }
        });

        progressContainer = view.findViewById(R.id.progress_container);
        progressContainer.setOnClickListener(FilesFragment::onIgnoredClick);
        progressBar = view.findViewById(R.id.progress_bar);
        statusText = view.findViewById(R.id.status_text);
        recyclerView = view.findViewById(R.id.item_list);
        adapter = new FileListAdapter(this);
        recyclerView.setAdapter(adapter);
        backButton.setOnClickListener(this::onBackClicked);

        // The header is drawn in loading state before the scan so the empty view does not show
        // while files load.
        updateHeader(true);
        startLoading();

        if (standalone) {
            backButton.bringToFront();
        }
    }

    /**
     * Entering selection starts with an empty set, which shows a zero count and disables
     * operations until something is picked.
     */
    private void enterSelectionMode() {
        fileActions.setInSelectionMode(true);
        backButton.setVisibility(View.GONE);
        adapter.setSelectionMode(true);
        onSelectionChanged(new HashSet<>());
    }

    /**
     * A denial shows the settings dialog and keeps pendingPackage; a grant with a parked package
     * starts the service and clears it.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (!isGranted) {
            DialogFactory.Companion.showPermissionDeniedWithSettings(getChildFragmentManager(), requireContext());
        } else if (pendingPackage != null) {
            startFileService(pendingPackage);
            pendingPackage = null;
        }
    }

    @Override
    public void onPause() {
        setReceiverRegistered(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setReceiverRegistered(true);
    }

    @Override
    public void onFileDelete(File file) {
        confirmDelete(new FilePackage(file, false));
    }

    @Override
    public void onFileDownload(File file) {
        saveFiles(new FilePackage(file, false));
    }

    /**
     * Tapping a directory pushes it and redraws the list; tapping a file offers the open-or-share
     * choice.
     */
    @Override
    public void onFileShare(File file) {
        if (file.isDirectory()) {
            fileStack.push(file);
            refreshList();
        } else {
            openFile(file);
        }
    }

    @Override
    public void onFileLongClick(File file) {
        // A long press toggles selection mode.
        if (adapter.isSelectionMode()) {
            exitSelectionMode();
        } else {
            enterSelectionMode();
        }
    }

    @Override
    public void onSelectionChanged(Set<? extends File> files) {
        // A null set counts as zero selected.
        final int selectedFiles = files == null ? 0 : files.size();
        setOperationsEnabled(selectedFiles > 0);
        subtitleView.setText(getResources().getString(R.string.files_selected, selectedFiles));
        // The select-all box is checked when the count equals adapter.getItemCount().
        fileActions.setAllItemsChecked(selectedFiles == adapter.getItemCount());
    }
}
