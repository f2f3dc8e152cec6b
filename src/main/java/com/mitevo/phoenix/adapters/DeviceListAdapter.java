/*
 * Shows discovered devices in a RecyclerView as one flat list of Section headers, each followed by
 * its devices. Nearby devices with a strong enough signal are picked first, and the rest are split
 * into favorites and others. updateItems rebuilds that list through rebuildItems and
 * buildSections, then compares it with the previous list using DiffUtil, so only changed rows are
 * animated and rebound. The set of collapsed sections is shared by the rebuild, the header click
 * handler, header binding and the diff: a collapsed section keeps its header in the list but not
 * its devices. Row clicks reach the Listener given at construction through the view tag, which
 * binding sets to the row's Section or DeviceWrapper.
 */
package com.mitevo.phoenix.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevo.phoenix.devicediscovery.Device;
import com.mitevo.phoenix.devicediscovery.DeviceWrapper;
import com.mitevo.phoenix.views.ClickDebounce;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import logging.Logger;
import resources.Ids;
import resources.Layouts;
import resources.Strings;

/**
 * Lists the discovered devices, grouped into collapsible sections.
 */
public class DeviceListAdapter extends AbstractDeviceAdapter {

    /**
     * Toggles a section between collapsed and expanded by editing items in place, then diffs the
     * snapshot against the result so the device rows are animated out or in. Example: with items
     * [NEARBY, d1, d2, FAVORITES, d3], collapsing NEARBY at index 0 removes index 1 twice, leaving
     * [NEARBY, FAVORITES, d3].
     */
    private final View.OnClickListener sectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickDebounce.handleClick(v);
            Object item = v.getTag();

            // Only header views tagged by bindSection carry a Section, so any other tag is
            // ignored.
            if (!(item instanceof Section)) {
                return;
            }

            // Get old state before changing the sections
            Set<Section> oldCollapsed = new HashSet<>(collapsedSections);
            // A copy is needed because items is edited in place below; diffing the list against
            // itself would report no change.
            List oldItems = new ArrayList<>(items);

            Section section = (Section) item;
            // This lookup relies on Section equality, because the tag and the list entry only have
            // to be equal, not the same object. The list entry is used from here on, since the
            // tag may hold an older Section with outdated devices.
            int sectionIndex = items.indexOf(section);
            if (sectionIndex >= 0) {
                section = (Section) items.get(sectionIndex);
            }

            // Expand or collapse the section
            if (!collapsedSections.contains(section)) {
                collapsedSections.add(section);
                // Removes as many rows after the header as the section has devices, and the size
                // check stops early if the list ends first.
                for (int i = 0; i < section.devices.size(); i++) {
                    if (items.size() > sectionIndex + 1) {
                        items.remove(sectionIndex + 1);
                    } else {
                        break;
                    }
                }
            } else {
                collapsedSections.remove(section);
                // Re-inserts the section's devices right after its header, in the order sorted by
                // the last rebuild.
                items.addAll(sectionIndex + 1, section.devices);
            }
            // Dispatch the changes
            dispatchDiff(DeviceListAdapter.this, oldItems, items, oldCollapsed, collapsedSections).dispatchUpdatesTo(DeviceListAdapter.this);
        }
    };

    /**
     * Forwards a tap on the connect view to the listener, but only for wrappers that report
     * themselves valid; bindDevice also makes that view unclickable for invalid wrappers.
     */
    private final View.OnClickListener deviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickDebounce.handleClick(v);
            Object o = v.getTag();
            if (!(o instanceof DeviceWrapper)) return;
            DeviceWrapper b = (DeviceWrapper) o;
            if (b.isValid()) {
                listener.onDeviceClick(b);
            }
        }
    };

    /**
     * Forwards a tap on the manual view to onDeviceMenu, without the validity check that the
     * connect listener applies.
     */
    private final View.OnClickListener deviceDetailsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickDebounce.handleClick(v);
            Object o = v.getTag();
            if (!(o instanceof DeviceWrapper)) return;
            DeviceWrapper b = (DeviceWrapper) o;
            listener.onDeviceMenu(b);
        }
    };

    /**
     * Lets the listener toggle the favorite state, then rebinds only this row so the favorite
     * view's selected state is refreshed. The section lists are not rebuilt here, so the device
     * changes section only on the next updateItems.
     */
    private final View.OnClickListener deviceRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickDebounce.handleClick(v);
            Object o = v.getTag();
            if (!(o instanceof DeviceWrapper)) return;
            DeviceWrapper d = (DeviceWrapper) o;
            listener.onFavoriteToggled(d);
            // indexOf uses DeviceWrapper equality against the current flat list.
            int indexOfD = items.indexOf(d);
            notifyItemChanged(indexOfD);
        }
    };

    /**
     * rebuildItems checks freshly built Section objects against this set, so membership depends on
     * Section equality rather than identity.
     */
    private final Set<Section> collapsedSections = new HashSet<>();

    private final Listener listener;
    private boolean selectable;
    /**
     * Holds Section headers and DeviceWrapper rows in display order; it stays null until the first
     * updateItems.
     */
    private List items;
    /**
     * Holds the section types to show; null means all three device sections are shown.
     */
    private Set<Section.TYPE> visibleSections;

    /**
     * Each given type is seeded as a collapsed section, so those sections start with only their
     * header visible.
     */
    public DeviceListAdapter(Set<Section.TYPE> collapsed, Listener listener) {
        this.listener = listener;
        for (Section.TYPE t : collapsed) {
            collapsedSections.add(new Section(t));
        }
    }

    /**
     * Returns a fresh set of the types of the currently collapsed sections, in the same form the
     * constructor takes.
     */
    @Override
    public Set<Section.TYPE> getSectionTypes() {
        Set<Section.TYPE> result = new HashSet<>();
        for (Section s : collapsedSections) {
            result.add(s.type);
        }
        return result;
    }

    /**
     * Rebuilds the rows and animates the change, and a null visibleSections keeps the previous
     * filter. Returns true only when the nearby header was absent before and is present now.
     * Example: a first call whose result has no nearby header returns false, and a later call that
     * adds one returns true.
     */
    @Override
    public boolean updateItems(List devices, boolean changedOnly, int maxNearby, boolean selectable, Set visibleSections) {
        this.selectable = selectable;

        if (visibleSections != null) {
            this.visibleSections = visibleSections;
        }

        Set<Section> oldCollapsed = new HashSet<>(collapsedSections);
        // Keeping the old reference is enough, because rebuildItems assigns a new list instead of
        // editing this one.
        List prevItems = items;

        rebuildItems(devices, changedOnly, maxNearby);

        dispatchDiff(this, prevItems, items, oldCollapsed, collapsedSections).dispatchUpdatesTo(this);

        return !containsNearbySection(prevItems) && containsNearbySection(items);
    }

    /**
     * Scans the flat list for a NEARBY header; a null list, as before the first update, counts as
     * having none.
     */
    private boolean containsNearbySection(List list) {
        if (list == null) return false;
        for (Object o : list) {
            if (o instanceof Section) {
                Section s = (Section) o;
                if (s.type == Section.TYPE.NEARBY) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds items from scratch. When a full update brings an empty list, the result is an empty
     * list with no placeholder row; otherwise, when no visible section has devices, the list ends
     * up as a single NO_DEVICES header.
     */
    private void rebuildItems(List<DeviceWrapper> devices, boolean changedOnly, int maxNearby) {
        if (!changedOnly && devices.isEmpty()) {
            // Return empty items
            items = new ArrayList<>();
            return;
        }

        // buildSections sorts and trims the list it is given in place, so the list passed to
        // updateItems is changed by this call.
        Section[] sections = buildSections(devices, maxNearby);
        List<Section> activeSections = new ArrayList<>();

        // Sections are added in the fixed order nearby, favorites, others, whatever the iteration
        // order of visibleSections. An empty set shows no section and leads to the placeholder.
        if (visibleSections != null) {
            if (visibleSections.contains(Section.TYPE.NEARBY)) activeSections.add(sections[Section.TYPE.NEARBY.ordinal()]);
            if (visibleSections.contains(Section.TYPE.FAVORITES)) activeSections.add(sections[Section.TYPE.FAVORITES.ordinal()]);
            if (visibleSections.contains(Section.TYPE.OTHERS)) activeSections.add(sections[Section.TYPE.OTHERS.ordinal()]);
        } else {
            activeSections.add(sections[Section.TYPE.NEARBY.ordinal()]);
            activeSections.add(sections[Section.TYPE.FAVORITES.ordinal()]);
            activeSections.add(sections[Section.TYPE.OTHERS.ordinal()]);
        }

        items = new ArrayList<>();
        for (Section s : activeSections) {
            // Sections without devices get no header at all, so only the NO_DEVICES placeholder
            // can be a header with zero devices.
            if (s.devices.isEmpty()) continue;
            Collections.sort(s.devices, s.type.comparator);
            items.add(s);
            // A collapsed section keeps its header row but leaves out its devices, matching what
            // the header click handler produces.
            if (!collapsedSections.contains(s)) {
                items.addAll(s.devices);
            }
        }

        if (items.size() == 0) {
            items.add(new Section(Section.TYPE.NO_DEVICES));
        }
    }

    /**
     * Build sections for all devices in the given list.
     *
     * @param devices the devices to build sections for
     * @return array of sections
     */
    public static Section[] buildSections(List<DeviceWrapper> devices, int maxNearby) {
        // The caller's list is sorted and has the nearby non-favorites removed, so it is modified
        // by this method.
        Section nearby = new Section(Section.TYPE.NEARBY);
        Section favorites = new Section(Section.TYPE.FAVORITES);
        Section others = new Section(Section.TYPE.OTHERS);

        // Sort devices for the nearby section
        Collections.sort(devices, DeviceWrapper.nearbyComparator());

        // Add devices closest to the device until we reached the limit
        Iterator<DeviceWrapper> iterator = devices.iterator();
        int nearbyCount = 0;
        while(iterator.hasNext()) {
            DeviceWrapper device = iterator.next();
            // For the nearby section, consider beacon and RSSI
            if (device.isBeaconValid() && device.getDevice().isClickable() && device.getBtleInfo().getRssi() >= -75) {
                // A device qualifies only with a valid beacon, a clickable device and an RSSI of
                // at least -75, so -75 passes and -80 does not. Example with maxNearby 2: the
                // first two qualifying devices in nearbyComparator order are taken and the loop
                // stops. With maxNearby 0 or less nothing is taken, and the loop runs to the end.
                if (nearbyCount < maxNearby) {
                    nearby.devices.add(device.setSection(nearby));
                    nearbyCount++;

                    // Favorites stay in the list so they are also shown in their own section
                    if (!device.isFavorite()) {
                        // Iterator.remove drops the current element without a
                        // ConcurrentModificationException during this walk, and removed devices
                        // are not added to others below.
                        iterator.remove();
                    }
                    // Break if we reached max
                    if (nearbyCount >= maxNearby) {
                        break;
                    }
                }
            }
        }

        // Split rest into categories
        for (DeviceWrapper device : devices) {
            // Whatever the nearby pass left is split by the favorite flag, so each remaining
            // device lands in exactly one of these two sections.
            if (device.isFavorite()) {
                favorites.devices.add(device.setSection(favorites));
            } else {
                others.devices.add(device.setSection(others));
            }
        }

        // Create result array
        Section[] result = new Section[3];
        // Indexing by ordinal needs these three types to have ordinals 0 to 2 to fit the
        // three-slot array; rebuildItems reads the array the same way.
        result[Section.TYPE.NEARBY.ordinal()] = nearby;
        result[Section.TYPE.FAVORITES.ordinal()] = favorites;
        result[Section.TYPE.OTHERS.ordinal()] = others;

        return result;
    }

    @Override
    public int getItemCount() {
        // items is null until the first updateItems, and that case counts as an empty list.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View types are 2 for a section header, 0 for a device whose section has more than one
        // device, 1 for a section's only device, and -1 for an empty list or position -1. Example:
        // a section holding a single device gives that row type 1.
        if (items.isEmpty() || position == -1) {
            return -1;
        }
        final Object item = items.get(position);
        if (item instanceof Section) {
            return 2;
        } else {
            return ((DeviceWrapper)item).getSection().devices.size() > 1 ? 0 : 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Types 0 and 1 share one device layout, and every other type, including -1, gets the
        // section layout. Listeners are attached once per holder, and the tag set on bind tells
        // them which item the row shows.
        if (i == 0 || i == 1) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(Layouts.deviceItem, viewGroup, false);
            DeviceViewHolder viewHolder = new DeviceViewHolder(v);
            DeviceViewHolder.getConnectView(viewHolder).setOnClickListener(deviceClickListener);
            DeviceViewHolder.getFavoriteView(viewHolder).setOnClickListener(deviceRemoveListener);
            DeviceViewHolder.getManualView(viewHolder).setOnClickListener(deviceDetailsListener);
            return viewHolder;
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(Layouts.sectionItem, viewGroup, false);
            SectionViewHolder viewHolder = new SectionViewHolder(v);
            // The header listener is attached when the holder is created and again on bind, so a
            // holder created while selectable was false gets it once selectable becomes true.
            if (selectable) SectionViewHolder.getHeaderView(viewHolder).setOnClickListener(sectionClickListener);
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The holder class, not the position, chooses the binder, so the cast of items.get(i)
        // assumes the view type reported for position i still matches.
        if (viewHolder instanceof DeviceViewHolder) {
            bindDevice((DeviceViewHolder) viewHolder, (DeviceWrapper) items.get(i));
        } else {
            bindSection((SectionViewHolder) viewHolder, (Section) items.get(i));
        }
    }

    /**
     * Every piece of row state is set on each bind, because holders are reused for other devices.
     */
    private void bindDevice(DeviceViewHolder vh, DeviceWrapper b) {
        final Device d = b.getDevice();
        if(b.isValid()) {
            // The connect view is clickable only when the wrapper is valid and the device itself
            // allows clicks.
            DeviceViewHolder.getConnectView(vh).setClickable(d.isClickable());
        } else {
            DeviceViewHolder.getConnectView(vh).setClickable(false);
        }
        DeviceViewHolder.getNameText(vh).setText(d.getDescription());
        DeviceViewHolder.getIpText(vh).setText(d.getIpAddressAsString());
        DeviceViewHolder.getDeviceImage(vh).setImageResource(d.getDrawableRes());
        // set wrapper as tag of clickable views
        DeviceViewHolder.getConnectView(vh).setTag(b);
        DeviceViewHolder.getFavoriteView(vh).setTag(b);
        DeviceViewHolder.getBeaconView(vh).setTag(b);
        DeviceViewHolder.getManualView(vh).setTag(b);
        // update views
        DeviceViewHolder.getFavoriteView(vh).setSelected(b.isFavorite());
        DeviceViewHolder.getBeaconView(vh).setVisibility(b.isBeaconValid() ? View.VISIBLE : View.GONE);
        DeviceViewHolder.getManualView(vh).setVisibility(b.isManuallyRegistered() ? View.VISIBLE : View.GONE);
        // The gray overlay shows when the wrapper is invalid or the device is grayed out, in line
        // with the connect view being unclickable for invalid wrappers.
        DeviceViewHolder.getGrayedView(vh).setVisibility(!b.isValid() || d.isGrayedOut() ? View.VISIBLE : View.GONE);
        DeviceViewHolder.getSleepView(vh).setVisibility(d.isInSleep() ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds the title from the section type, the device count and the arrow, whose selected state
     * marks a collapsed section.
     */
    private void bindSection(SectionViewHolder vh, Section s) {
        Resources r = vh.itemView.getResources();

        // Binds section
        SectionViewHolder.getTitleText(vh).setText(s.type.titleRes);
        SectionViewHolder.getHeaderView(vh).setTag(s);
        if (selectable) SectionViewHolder.getHeaderView(vh).setOnClickListener(sectionClickListener);
        int numberOfChilds = s.devices.size();
        // Example: 3 devices shows "3 " followed by the plural string, and 1 device uses the
        // singular string. 0, as for the NO_DEVICES placeholder, shows the noDevices string
        // resource.
        if (numberOfChilds > 1) {
            SectionViewHolder.getCountText(vh).setText(numberOfChilds + " " + r.getString(Strings.devices));
        } else if (numberOfChilds == 1) {
            SectionViewHolder.getCountText(vh).setText(1 + " " + r.getString(Strings.device));
        } else {
            SectionViewHolder.getCountText(vh).setText(Strings.noDevices);
        }
        // Set arrow visibility
        if (numberOfChilds < 1 || !selectable) {
            SectionViewHolder.getArrowView(vh).setVisibility(View.GONE);
        } else {
            SectionViewHolder.getArrowView(vh).setSelected(collapsedSections.contains(s));
            SectionViewHolder.getArrowView(vh).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Looks up the device row's child views once per inflated layout, so binding avoids repeated
     * findViewById calls.
     */
    private static class DeviceViewHolder extends RecyclerView.ViewHolder {

        private final View connectView;
        private final ImageView deviceImage;
        private final TextView nameText;
        private final TextView ipText;
        private final View favoriteView;
        private final View beaconView;
        private final View grayedView;
        private final View manualView;
        private final View sleepView;

        private DeviceViewHolder(View v) {
            super(v);
            connectView = v.findViewById(Ids.deviceConnect);
            deviceImage = v.findViewById(Ids.deviceIcon);
            nameText = v.findViewById(Ids.deviceName);
            ipText = v.findViewById(Ids.deviceIp);
            favoriteView = v.findViewById(Ids.deviceFavorite);
            beaconView = v.findViewById(Ids.deviceBeacon);
            grayedView = v.findViewById(Ids.deviceGrayedOut);
            manualView = v.findViewById(Ids.deviceManual);
            sleepView = v.findViewById(Ids.deviceSleep);
        }

        static View getBeaconView(DeviceViewHolder viewHolder) {
            return viewHolder.beaconView;
        }

        static View getConnectView(DeviceViewHolder viewHolder) {
            return viewHolder.connectView;
        }

        static TextView getIpText(DeviceViewHolder viewHolder) {
            return viewHolder.ipText;
        }

        static ImageView getDeviceImage(DeviceViewHolder viewHolder) {
            return viewHolder.deviceImage;
        }

        static TextView getNameText(DeviceViewHolder viewHolder) {
            return viewHolder.nameText;
        }

        static View getFavoriteView(DeviceViewHolder viewHolder) {
            return viewHolder.favoriteView;
        }

        static View getGrayedView(DeviceViewHolder viewHolder) {
            return viewHolder.grayedView;
        }

        static View getSleepView(DeviceViewHolder viewHolder) {
            return viewHolder.sleepView;
        }

        static View getManualView(DeviceViewHolder viewHolder) {
            return viewHolder.manualView;
        }
    }

    /**
     * Looks up the header row's child views once per inflated layout.
     */
    private static class SectionViewHolder extends RecyclerView.ViewHolder {

        private final View arrowView;
        private final TextView countText;
        private final TextView titleText;
        private final View headerView;

        private SectionViewHolder(View v) {
            super(v);
            titleText = v.findViewById(Ids.sectionTitle);
            countText = v.findViewById(Ids.sectionCount);
            headerView = v.findViewById(Ids.sectionHeader);
            arrowView = v.findViewById(Ids.sectionArrow);
        }

        static View getHeaderView(SectionViewHolder sectionViewHolder) {
            return sectionViewHolder.headerView;
        }

        static TextView getCountText(SectionViewHolder sectionViewHolder) {
            return sectionViewHolder.countText;
        }

        static TextView getTitleText(SectionViewHolder sectionViewHolder) {
            return sectionViewHolder.titleText;
        }

        static View getArrowView(SectionViewHolder sectionViewHolder) {
            return sectionViewHolder.arrowView;
        }
    }

    /**
     * These accessors return the live collapsed set and items list, not copies, so changes made
     * through them affect the adapter directly.
     */
    static Set getCollapsedSections(DeviceListAdapter deviceListAdapter) {
        return deviceListAdapter.collapsedSections;
    }
    static AbstractDeviceAdapter.Listener getListener(DeviceListAdapter deviceListAdapter) {
        return deviceListAdapter.listener;
    }
    static List getItems(DeviceListAdapter deviceListAdapter) {
        return deviceListAdapter.items;
    }

    /**
     * Only computes the DiffResult through buildDiffResult; each caller then calls
     * dispatchUpdatesTo on it.
     */
    static DiffUtil.DiffResult dispatchDiff(DeviceListAdapter deviceListAdapter, List oldList, List list, Set set, Set set2) {
        return deviceListAdapter.buildDiffResult(oldList, list, set, set2);
    }

    /**
     * Compares two flat lists, using the two collapsed sets to tell whether a header's arrow state
     * changed. The old set must be a snapshot taken before any change, since collapsedSections is
     * edited in place.
     */
    private DiffUtil.DiffResult buildDiffResult(final List oldList, final List newList, final Set oldCollapsed, final Set newCollapsed) {
        return DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getNewListSize() {
                // A null list, as before the first update, counts as empty.
                return newList == null ? 0 : newList.size();
            }

            @Override
            public int getOldListSize() {
                return oldList == null ? 0 : oldList.size();
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                final Object oldO = oldList.get(oldItemPosition);
                final Object newO = newList.get(newItemPosition);

                // Device rows count as unchanged when their last-update values are equal, and each
                // comparison is logged.
                if (oldO instanceof DeviceWrapper && newO instanceof DeviceWrapper) {
                    final DeviceWrapper oldDevice = (DeviceWrapper) oldO;
                    final DeviceWrapper newDevice = (DeviceWrapper) newO;
                    final boolean result = oldDevice.getLastUpdate() == newDevice.getLastUpdate();
                    Logger.log("%s [%s]", oldDevice.getDevice().getDescription(), result ? "NO CHANGE" : "CHANGE");
                    return result;
                } else if (oldO instanceof Section && newO instanceof Section) {
                    final Section oldSection = (Section) oldO;
                    final Section newSection = (Section) newO;
                    // A header's content changes when its device count changes, which alters the
                    // count text, or when its collapsed state flips, which alters the arrow.
                    if (oldSection.devices.size() != newSection.devices.size()) {
                        return false;
                    }

                    return oldCollapsed.contains(oldO) == newCollapsed.contains(newO);
                }

                return false;
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                final Object oldO = oldList.get(oldItemPosition);
                final Object newO = newList.get(newItemPosition);

                if (oldO instanceof DeviceWrapper && newO instanceof DeviceWrapper) {
                    final DeviceWrapper oldDevice = (DeviceWrapper) oldO;
                    final DeviceWrapper newDevice = (DeviceWrapper) newO;
                    // A device is the same item only within the same section, so a device that
                    // moves from others to favorites is removed and reinserted rather than moved.
                    return oldDevice.getSection().equals(newDevice.getSection())
                            && oldDevice.getDevice().equals(newDevice.getDevice());
                } else if (oldO instanceof Section && newO instanceof Section) {
                    final Section oldSection = (Section) oldO;
                    final Section newSection = (Section) newO;
                    // Headers are matched by type alone, so a header keeps its row across rebuilds
                    // as long as its type stays.
                    return oldSection.type == newSection.type;
                }

                return false;
            }
        });
    }
}
