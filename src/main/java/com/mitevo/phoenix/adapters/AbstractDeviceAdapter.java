package com.mitevo.phoenix.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevo.phoenix.devicediscovery.DeviceWrapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the device lists: devices are shown in sections (nearby, favorites, others).
 */
public abstract class AbstractDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One section of the list; two sections are equal when their types are.
     */
    public static class Section {
        public enum TYPE {
            NEARBY(DeviceWrapper.nearbyComparator()),
            FAVORITES(DeviceWrapper.favoriteComparator()),
            OTHERS(DeviceWrapper.othersComparator()),
            NO_DEVICES(null);

            public final Comparator<DeviceWrapper> comparator;

            TYPE(Comparator<DeviceWrapper> comparator) {
                this.comparator = comparator;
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
}
