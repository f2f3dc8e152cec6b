package com.mitevo.phoenix.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevo.phoenix.devicediscovery.DeviceWrapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import resources.Strings;

/**
 * Base of the device lists: devices are shown in sections (nearby, favorites, others).
 */
public abstract class AbstractDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One section of the list; two sections are equal when their types are.
     */
    public static class Section {
        public enum TYPE {
            NEARBY(DeviceWrapper.nearbyComparator(), Strings.sectionNearby),
            FAVORITES(DeviceWrapper.favoriteComparator(), Strings.sectionFavorites),
            OTHERS(DeviceWrapper.othersComparator(), Strings.sectionOthers),
            NO_DEVICES(null, Strings.noDevices);

            public final Comparator<DeviceWrapper> comparator;
            public final int titleRes;

            TYPE(Comparator<DeviceWrapper> comparator, int titleRes) {
                this.comparator = comparator;
                this.titleRes = titleRes;
            }
        }

        public final TYPE type;
        public final List<DeviceWrapper> devices = new ArrayList<>();

        public Section(TYPE type) {
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Section && ((Section) o).type == type;
        }

        @Override
        public int hashCode() {
            return type.hashCode();
        }
    }

    /** What the list reports: a tap on a device, its menu, its favorite star. */
    public interface Listener {
        void onDeviceClick(DeviceWrapper deviceWrapper);

        void onDeviceMenu(DeviceWrapper deviceWrapper);

        void onFavoriteToggled(DeviceWrapper deviceWrapper);
    }

    /**
     * Shows [devices] in sections; true when the list should scroll to the top (a nearby section
     * appeared).
     */
    public abstract boolean updateItems(List<DeviceWrapper> devices, boolean changedOnly, int maxNearby, boolean selectable, Set<Section.TYPE> visibleSections);

    /** The collapsed sections, to be kept for the next start. */
    public abstract Set<Section.TYPE> getSectionTypes();
}
