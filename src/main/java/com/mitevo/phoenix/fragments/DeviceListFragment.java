/*
 * Lists discovered devices in a swipe-to-refresh view fed by the host StartActivity's discovery
 * manager, and steers the user through granting permissions, enabling Bluetooth and turning on
 * location. onCreate builds the adapter from stored section types and registers two result
 * launchers; onViewCreated wires the views and schedules an 8-second fallback that ends the
 * loading placeholder. While resumed the fragment listens to discovery, and each onDevicesUpdated
 * call decides between loading and scanning from the age of the discovery, then updates the
 * adapter. Ending the placeholder may raise a snackbar whose action leads into
 * requestBeaconRequirements. Adapter callbacks for click, menu and favourite go back to the
 * discovery manager or open a child fragment.
 */
package com.mitevo.phoenix.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.mitevo.phoenix.activities.StartActivity;
import com.mitevo.phoenix.adapters.AbstractDeviceAdapter;
import com.mitevo.phoenix.adapters.DeviceListAdapter;
import com.mitevo.phoenix.adapters.RssiDeviceAdapter;
import com.mitevo.phoenix.devicediscovery.DiscoveryBase;
import com.mitevo.phoenix.devicediscovery.DeviceWrapper;
import com.mitevo.phoenix.devicediscovery.sources.beacon.BeaconConfig;
import com.mitevo.phoenix.devicediscovery.sources.beacon.BeaconPermissions;
import com.mitevo.phoenix.dialogs.DialogFactory;
import com.mitevo.phoenix.fragments.actionselection.ActionSelectionFragment;
import com.mitevo.phoenix.utils.AppPreferences;
import com.mitevo.phoenix.utils.FragmentUtils;
import com.mitevo.phoenix.utils.SnackbarUtils;
import com.mitevo.phoenix.utils.StandByPowerSaveHandlerKt;
import com.mitevo.phoenix.views.RecyclerView;

import java.util.List;
import java.util.Map;

import logging.Logger;
import resources.Colors;
import resources.Strings;
import resources.ViewIds;

/**
 * Subclasses pass the layout to the constructor, and that layout must contain the view ids looked
 * up in onViewCreated. The host must be a StartActivity, because discoveryManager() casts
 * requireActivity() to it and the cast throws ClassCastException otherwise.
 */
public abstract class DeviceListFragment extends Fragment implements AbstractDeviceAdapter.Listener, SwipeRefreshLayout.OnRefreshListener, DiscoveryBase.Listener {

    private final int layoutResId;

    protected RecyclerView recyclerView;
    protected AbstractDeviceAdapter adapter;
    protected SwipeRefreshLayout refreshLayout;

    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackbar;

    /**
     * Placeholder shown while loading. Its tag works as a once-only flag: a non-null tag means
     * loading already ended, and setLoading then ignores every later call.
     */
    private View emptyView;

    private AppPreferences deviceStore;

    private ActivityResultLauncher permissionLauncher;
    private ActivityResultLauncher bluetoothLauncher;

    /**
     * Snapshot of the missing discovery requirements. It is taken the one time loading ends in
     * setLoading(false) and then read by showSnackbar.
     */
    private boolean permissionDenied;
    private boolean bluetoothOff;
    private boolean locationOff;
    private boolean scanInProgress;

    public DeviceListFragment(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutResId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        coordinatorLayout = view.findViewById(ViewIds.deviceListCoordinator);

        emptyView = view.findViewById(ViewIds.deviceListEmpty);

        recyclerView = view.findViewById(ViewIds.deviceListRecycler);
        refreshLayout = view.findViewById(ViewIds.deviceListRefresh);
        // Fallback that ends loading after 8 seconds even if no discovery update arrives, matching
        // the 8000 ms window in onDevicesUpdated. If loading already ended, setLoading ignores
        // this call.
        recyclerView.postDelayed(this::stopLoading, 8000L);

        applyRefreshColors();
        refreshLayout.setOnRefreshListener(this);

        // With showRssi, the RSSI adapter replaces the one created in onCreate() and gets a linear
        // layout manager.
        if (BeaconConfig.showRssi) {
            adapter = new RssiDeviceAdapter(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();

        if (context == null) {
            return;
        }

        deviceStore = AppPreferences.getInstance(context);

        // Section types make a round trip: they are read from preferences here and written back
        // from the adapter in onDestroy.
        adapter = new DeviceListAdapter(deviceStore.getSectionTypes(), this);

        // Activity-result launchers have to be registered while the fragment is still being
        // created. That is why this happens here rather than when the snackbar action is tapped.
        registerPermissionLauncher();
        registerBluetoothLauncher();
    }

    @Override
    public void onRefresh() {
        // Restarting discovery is all this does; the spinner state is set later by
        // onDevicesUpdated based on the elapsed discovery time.
        discoveryManager().restart();
    }

    @Override
    public void onPause() {
        // The listener is held only between onResume and onPause, so updates stop reaching the
        // fragment once it leaves the foreground.
        discoveryManager().removeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        discoveryManager().addListener(this);
    }

    @Override
    public void onDestroy() {
        // Persists the section types chosen in the adapter. This assumes deviceStore was created
        // in onCreate().
        deviceStore.setSectionTypes(adapter.getSectionTypes());

        super.onDestroy();
    }

    protected void showActionSelection(DeviceWrapper deviceWrapper) {
        if (isAdded()) {
            ActionSelectionFragment actionSelectionFragment = ActionSelectionFragment.Companion.newInstance(deviceWrapper, null);
            FragmentUtils.showFragment(getChildFragmentManager(), ViewIds.fragmentContainer, actionSelectionFragment, true, true);
        }
    }

    /**
     * With loading=true, this shows the placeholder and hides the list. With loading=false, it
     * runs only once: it sets the tag, records the missing requirements, updates the snackbar, and
     * 100 ms later swaps the placeholder for the list.
     */
    protected void setLoading(boolean loading) {
        // skip if we've already initialised correctly before
        if (emptyView.getTag() != null) {
            return;
        }

        if (loading) {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setTag(true);

            // After the first look, the discovery requirements that are missing are shown.
            if (getActivity() != null) {
                permissionDenied = !BeaconPermissions.hasAllPermissions(getActivity());
                bluetoothOff = !BeaconPermissions.isBluetoothEnabled(getActivity());
                locationOff = !BeaconPermissions.isLocationReady(getActivity());
                showSnackbar();
            }

            // Until this posted swap runs, onDevicesUpdated still sees the placeholder as VISIBLE
            // and so reports loading rather than scanning.
            emptyView.postDelayed(() -> {
                emptyView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }, 100L);
        }
    }

    /**
     * Shows, updates or dismisses the requirements snackbar using the flags recorded in
     * setLoading. Once the user swipes it away, this returns early: the swipe calls
     * setSettingsUnlocked(true) on StartActivity, and this method checks isSettingsUnlocked().
     */
    protected void showSnackbar() {
        if (isSettingsUnlocked()) {
            Logger.debug("User already dismissed snackBar…");

            return;
        }

        if (scanInProgress || permissionDenied || bluetoothOff || locationOff) {
            SnackbarActionListener actionListener = new SnackbarActionListener(bluetoothOff, locationOff);

            // An existing snackbar is reused. Only its text and action are replaced, so the new
            // listener carries the current Bluetooth and location flags.
            if (snackbar != null) {
                snackbar.setText(Strings.discoveryRequirementsMessage);
                SnackbarUtils.setAction(snackbar, actionListener);
            } else {
                snackbar = SnackbarUtils.create(coordinatorLayout, Strings.discoveryRequirementsMessage, Strings.discoveryRequirementsAction,
                        actionListener);

                snackbar.addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        // Only a user swipe unlocks settings. Dismissals by timeout, by action or
                        // from code leave the snackbar free to appear again.
                        if (event == DISMISS_EVENT_SWIPE) {
                            // swiped away by the user
                            unlockSettings();
                        }

                        super.onDismissed(snackbar, event);

                        // Clearing the field makes the next showSnackbar build and show a fresh
                        // snackbar instead of updating one that is already dismissed.
                        DeviceListFragment.this.snackbar = null;
                    }
                });
                snackbar.show();
                Logger.debug("Showing snackBar…");
            }
        } else if (snackbar != null) {
            dismissSnackbar();
        }
    }

    /**
     * When the snackbar is not shown yet, dismissal waits until onShown fires.
     */
    protected void dismissSnackbar() {
        if (snackbar != null) {
            if (snackbar.isShown()) {
                snackbar.dismiss();
            } else {
                snackbar.addCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar transientBottomBar) {
                        super.onShown(transientBottomBar);

                        transientBottomBar.dismiss();
                    }
                });
            }
        }
    }

    public void onDevicesUpdated(List<DeviceWrapper> items, long discoverTime, boolean newResult) {
        // Posting to the refresh layout runs all view work on the UI thread.
        refreshLayout.post(() -> {
            Logger.debug("Discovery started %dms ago...", System.currentTimeMillis() - discoverTime);

            boolean isEmpty = true;

            // still showing placeholder
            final boolean isLoading;

            // still searching
            final boolean isScanning;

            // Example: an update 3000 ms after discovery began, with the placeholder already GONE,
            // gives isScanning=true and isLoading=false, so the spinner turns on. At 9000 ms the
            // spinner goes off, and setLoading(false) ends the placeholder if the fallback has not
            // already done so.
            if (System.currentTimeMillis() - discoverTime < 8000L) {
                setLoading(true);

                isScanning = emptyView.getVisibility() == View.GONE;
                isLoading = emptyView.getVisibility() == View.VISIBLE;
            } else {
                setLoading(false);

                isScanning = false;
                isLoading = true;
            }

            // The spinner is toggled only when its state differs from the computed one, rather
            // than on every update.
            if (refreshLayout.isRefreshing() != isScanning) {
                refreshLayout.setRefreshing(isScanning);
            }

            // The row count passed is twice the recycler's column count, for example 6 for a
            // 3-column grid.
            boolean doAnimate = adapter.updateItems(items, isLoading, 2 * recyclerView.getColumnCount(), isEmpty, null);

            // scroll to top on changed items or a new result
            if (doAnimate || newResult) {
                Logger.debug("Scrolling to top…");

                recyclerView.scrollToPosition(0);
            }
        });
    }

    private void stopLoading() {
        setLoading(false);
    }

    private void registerPermissionLauncher() {
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);
    }

    private void registerBluetoothLauncher() {
        bluetoothLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onBluetoothResult);
    }

    private void unlockSettings() {
        FragmentActivity activity = getActivity();

        if (activity instanceof StartActivity) {
            ((StartActivity) activity).setSettingsUnlocked(true);
        }
    }

    /**
     * Handles one missing requirement per call, in the order permissions, Bluetooth, location. The
     * permission and Bluetooth result handlers call this method again, so each step that succeeds
     * moves on to the next. The location settings screen is started without a result, so the chain
     * ends there.
     */
    private void requestBeaconRequirements() {
        if (!BeaconPermissions.hasAllPermissions(requireContext())) {
            permissionLauncher.launch(BeaconPermissions.getMissingPermissions(requireContext()));
        } else if (!BeaconPermissions.isBluetoothEnabled(requireContext())) {
            bluetoothLauncher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        } else if (!BeaconPermissions.isLocationReady(requireContext())) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    private void applyRefreshColors() {
        if (getContext() == null) {
            return;
        }

        int background = ContextCompat.getColor(getContext(), Colors.refreshBackground);
        int primary = ContextCompat.getColor(getContext(), Colors.refreshForeground);

        // The same color is passed three times, so every spinner segment shares one color.
        refreshLayout.setColorSchemeColors(primary, primary, primary);
        refreshLayout.setProgressBackgroundColorSchemeColor(background);
    }

    private boolean isSettingsUnlocked() {
        FragmentActivity activity = getActivity();

        if (activity instanceof StartActivity) {
            return ((StartActivity) activity).isSettingsUnlocked();
        }

        return false;
    }

    /**
     * Passed as the second callback to handlePowerOffOrStandBy in onDeviceClick, where that
     * outcome needs no action.
     */
    private static void noOp() {}

    private void onDeviceSelected(DeviceWrapper deviceWrapper) {
        showActionSelection(deviceWrapper);
    }

    private void onDeviceDialogConfirm(DeviceWrapper deviceWrapper) {
        discoveryManager().removeDevice(deviceWrapper.getDevice());
    }

    private DiscoveryBase discoveryManager() {
        return ((StartActivity) requireActivity()).getDeviceDiscoveryManager();
    }

    @Override
    public void onDeviceClick(DeviceWrapper deviceWrapper) {
        // A sleeping device goes through the power and standby handler first. Action selection
        // opens only from that handler's first callback.
        if (deviceWrapper.getDevice().isInSleep()) {
            StandByPowerSaveHandlerKt.handlePowerOffOrStandBy(
                    requireActivity(),
                    deviceWrapper,
                    () -> onDeviceSelected(deviceWrapper),
                    DeviceListFragment::noOp
            );
        } else {
            onDeviceSelected(deviceWrapper);
        }
    }

    @Override
    public void onDeviceMenu(DeviceWrapper deviceWrapper) {
        StartActivity activity = (StartActivity) getActivity();

        if (activity == null) {
            return;
        }

        DialogFactory.Companion.showRemoveDeviceDialog(
                getChildFragmentManager(),
                getResources(),
                () -> onDeviceDialogConfirm(deviceWrapper)
        );
    }

    @Override
    public void onFavoriteToggled(DeviceWrapper deviceWrapper) {
        // The wrapper's flag is flipped first, then the discovery manager receives the new value,
        // so both hold the same state.
        deviceWrapper.setFavorite(!deviceWrapper.isFavorite());

        discoveryManager().setFavorite(deviceWrapper.getDevice(), deviceWrapper.isFavorite());
    }

    private void onBluetoothResult(ActivityResult result) {
        // A cancelled Bluetooth request stops the chain; only RESULT_OK moves on to the next
        // requirement.
        if (result.getResultCode() == Activity.RESULT_OK) {
            requestBeaconRequirements();
        }
    }

    private void onPermissionsResult(Map<String, Boolean> result) {
        // A single denied permission is enough to show the dialog. An empty result map counts as
        // all granted, because allMatch is true for an empty stream.
        boolean permissionDenied = (!result.entrySet().stream().allMatch(Map.Entry::getValue));

        if (permissionDenied) {
            DialogFactory.Companion.showBluetoothPermissionDialog(getChildFragmentManager(), requireContext());
        } else {
            requestBeaconRequirements();
        }
    }

    /**
     * Captures the Bluetooth and location flags when the snackbar action is set, so the dialog
     * shows the state as of that moment. Missing permissions, by contrast, are read fresh on each
     * click.
     */
    private class SnackbarActionListener implements View.OnClickListener {

        private final boolean bluetoothOff;
        private final boolean locationOff;

        private SnackbarActionListener(boolean bluetoothOff, boolean locationOff) {
            this.bluetoothOff = bluetoothOff;
            this.locationOff = locationOff;
        }

        @Override
        public void onClick(View v) {
            DialogFactory.Companion.showPermissionDialog(
                    getChildFragmentManager(), getResources(),
                    () -> requestBeaconRequirements(),
                    locationOff, bluetoothOff,
                    BeaconPermissions.getMissingPermissions(requireContext())
            );
        }
    }
}
