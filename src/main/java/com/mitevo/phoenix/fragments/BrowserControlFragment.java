package com.mitevo.phoenix.fragments;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import app.command.CommandExecutor;
import app.command.CommandExecutorProvider;
import resources.R;

import com.mitevo.phoenix.activities.MeetingActivity2;
import com.mitevo.phoenix.commands.CloseSharingDialogCommand;
import com.mitevo.phoenix.devicediscovery.Device;
import com.mitevo.phoenix.meeting.StreamData;
import com.mitevo.phoenix.meeting.Streamer;
import com.mitevo.phoenix.utils.KotlinUtilsKt;
import com.mitevo.phoenix.viewmodels.ConferenceViewModel;
import com.mitevo.phoenix.views.ClickDebounce;
import com.mitevo.phoenix.views.DefaultWebview;
import com.mitevo.phoenix.views.OnBackPressedDefaultWebview;

/**
 * Shows the web interface of a device in a WebView, either embedded or as dialog,
 * optionally with a share button.
 *
 * Use BrowserControlFragment.newInstance to get a new instance.
 */
public class BrowserControlFragment extends BaseDialogFragment implements Streamer.StreamListener {

    // Extras
    private static final String EXTRA_DEVICE = "device";
    private static final String EXTRA_SHARE_SCREEN = "showSharingDialog";
    private static final String EXTRA_DIALOG = "showAsDialog";
    private static final String EXTRA_CLOSE_BUTTON = "showCloseButton";

    private Device device;
    private boolean showSharingDialog;
    private boolean showCloseButton;
    private DefaultWebview webView;
    private View sharingView;
    private StreamData streamData;

    /**
     * Returns null when the host activity does not implement
     * WindowSelectionFragment.StreamerProvider, so every caller must check for null.
     */
    private Streamer getStreamer() {
        FragmentActivity activity = getActivity();
        if (activity instanceof WindowSelectionFragment.StreamerProvider)
            return ((WindowSelectionFragment.StreamerProvider) activity).getStreamer();
        return null;
    }

    /**
     * Without a WebRTC window there is nothing to share, so it is dismissed. Otherwise the share
     * button is shown only while sharing is enabled.
     */
    private void applyStreamData(StreamData s) {
        if (!s.hasWebRtcWindow())
            dismiss();
        else
            sharingView.setVisibility(s.isSharingEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStreamData(StreamData s) {
        // Snapshots are kept only when the share option was requested. Without it, only the
        // no-meeting check here has any effect.
        if (!s.isAnyMeetingActive())
            dismiss();
        else if (showSharingDialog) {
            // Fires only on a disabled-to-enabled transition. The first snapshot, with streamData
            // still null, never closes the sharing dialog.
            if (streamData != null && !streamData.isSharingEnabled() && s.isSharingEnabled()) {
                FragmentActivity activity = getActivity();
                if (activity instanceof CommandExecutorProvider) {
                    CommandExecutor executor = ((CommandExecutorProvider) activity).getCommandExecutor();
                    // Close the sharing dialog once sharing becomes enabled
                    executor.submit(new CloseSharingDialogCommand(null, false));
                }
            }
            // Stored before posting, so shareScreen reads the newest snapshot. View.post runs the
            // view update on the UI thread.
            streamData = s;
            sharingView.post(() -> applyStreamData(s));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, device stays null and all flags stay false. The method returns before
        // the fields are read.
        Bundle arguments = getArguments();
        if (arguments == null) {
            dismiss();
            return;
        }
        device = (Device) arguments.getSerializable(EXTRA_DEVICE);
        showSharingDialog = arguments.getBoolean(EXTRA_SHARE_SCREEN);
        showCloseButton = arguments.getBoolean(EXTRA_CLOSE_BUTTON);
        setShowsDialog(arguments.getBoolean(EXTRA_DIALOG));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The screen stays locked to sensor landscape for as long as this view is used.
        lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        return inflater.inflate(R.layout.fragment_browser_control, container, false);
    }

    @Override
    public void onPause() {
        // Pairs with the addListener call in onResume(). Both use the same showSharingDialog
        // condition, so keep them in step.
        if (showSharingDialog) {
            Streamer streamer = getStreamer();
            if (streamer != null)
                streamer.removeListener(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (showSharingDialog) {
            Streamer streamer = getStreamer();
            if (streamer != null)
                streamer.addListener(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The close button is either wired or hidden, never visible without a click handler.
        if (showCloseButton)
            view.findViewById(R.id.btn_browser_control_close).setOnClickListener(this::onCloseClicked);
        else
            view.findViewById(R.id.btn_browser_control_close).setVisibility(View.GONE);

        webView = view.findViewById(R.id.view_browser_control_webview);
        webView.setup(getParentFragmentManager(), view.findViewById(R.id.progress_browser_control),
                this::dismiss);
        webView.loadDevice(device, DefaultWebview.Role.CONTROL);

        sharingView = view.findViewById(R.id.btn_browser_control_share);
        // The share button always starts hidden. Only applyStreamData shows it, and that runs only
        // when showSharingDialog is set.
        if (showSharingDialog)
            sharingView.setOnClickListener(this::onShareClicked);
        sharingView.setVisibility(View.GONE);

        // The keyboardVisible flag comes from the ConferenceViewModel shared with MeetingActivity2.
        // It is observed with getViewLifecycleOwner() as the lifecycle owner.
        if (requireActivity() instanceof MeetingActivity2) {
            ConferenceViewModel model = ConferenceViewModel.of(requireActivity());
            MutableLiveData<Boolean> keyboardVisible = model.getKeyboardVisible();
            keyboardVisible.observe(getViewLifecycleOwner(), this::setKeyboardVisible);
            if (webView instanceof OnBackPressedDefaultWebview) {
                // A back press and a tap both set the keyboardVisible flag to false. The observer
                // above then hides the soft keyboard.
                Runnable callback = () -> hideKeyboard(keyboardVisible);
                ((OnBackPressedDefaultWebview) webView).setOnBackPressedCallback(callback);
                ((OnBackPressedDefaultWebview) webView).setOnTapDownCallback(callback);
            }
        }
    }

    private void setKeyboardVisible(Boolean visible) {
        // A null value leaves the keyboard untouched.
        if (visible == null)
            return;
        if (visible) {
            KotlinUtilsKt.showKeyboard(webView);
        } else {
            KotlinUtilsKt.hideSoftKeyboardWebView(webView);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window is fullscreen whenever this fragment is shown as a dialog.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }

    @Override
    protected float getWidthRatio() {
        return -1.0f;
    }

    @Override
    protected float getHeightRatio() {
        return -1.0f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void applyDefaultStyle() {
        setStyle(STYLE_NORMAL, R.style.BrowserControlDialogStyle);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onShareClicked(View view) {
        shareScreen();
    }

    private void shareScreen() {
        // Does nothing until the first stream snapshot has arrived. The debounce runs before the
        // selection dialog opens.
        if (streamData != null) {
            ClickDebounce.debounce(sharingView);
            WindowSelectionFragment.showCloseable(getParentFragmentManager(), streamData);
        }
    }

    private static void hideKeyboard(MutableLiveData<Boolean> keyboardVisible) {
        KotlinUtilsKt.setIfChanged(keyboardVisible, false);
    }

    // region Public API

    /**
     * Get a new instance, either embedded or launched as dialog and optionally with share option.
     *
     * @param device      the webview device
     * @param shareScreen defines if the share screen button should be present
     * @param asDialog    defines if the device should be shown in a dialog
     * @param showClose   defines if the close button should be visible
     * @return a new fragment
     */
    public static BrowserControlFragment newInstance(Device device, boolean shareScreen, boolean asDialog, boolean showClose) {
        Bundle arguments = new Bundle();
        // These keys must match the ones read back in onCreate().
        arguments.putSerializable(EXTRA_DEVICE, device);
        arguments.putBoolean(EXTRA_SHARE_SCREEN, shareScreen);
        arguments.putBoolean(EXTRA_DIALOG, asDialog);
        arguments.putBoolean(EXTRA_CLOSE_BUTTON, showClose);
        BrowserControlFragment fragment = new BrowserControlFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Get a new instance to use in embedded mode.
     *
     * @param device      the webview device
     * @param shareScreen defines if the share screen button should be present
     */
    public static BrowserControlFragment newEmbeddedInstance(Device device, boolean shareScreen) {
        return newInstance(device, shareScreen, false, false);
    }

    /**
     * Shows the webview as dialog with a close button
     *
     * @param device  the webview device
     * @param shareScreen defines if the share screen button should be present
     */
    public static void showBrowserControl(Device device, boolean shareScreen, FragmentManager manager) {
        // Always shown as a dialog with a close button, under the tag "browserControl".
        BrowserControlFragment.newInstance(device, shareScreen, true, true)
                .show(manager, "browserControl");
    }

    // endregion Public API
}
