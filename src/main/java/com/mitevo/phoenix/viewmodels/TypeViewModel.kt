/*
 * Builds the rows of selectable types on an IO coroutine and keeps them in typeItems. Later events
 * recompute each row's enabled, selected and unlocked flags. setDevice re-publishes the rows with
 * enabled flags from each provider's applicability check for that device. selectType and
 * updateData post copies of the current rows with changed flags or data. The selected position is
 * kept through the saved state handle, and the public methods and publishItems are synchronized on
 * the view model.
 */
package com.mitevo.phoenix.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.mitevo.phoenix.devicediscovery.Device
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger

@Suppress("UNCHECKED_CAST")
class TypeViewModel(
    application: Application,
    savedStateHandle: SavedStateHandle,
    enabledTypes: List<Type>,
    private val enableAll: Boolean,
) : AndroidViewModel(application) {
    /**
     * Set by setDevice. While it is null, publishItems posts the rows without the applicability
     * check.
     */
    private var device: Device? = null
    /**
     * The rows as init first built them. selectedIndex stores positions in this list.
     */
    private lateinit var initialTypes: List<TypeData>

    /** A type to connect (log in to), consumed by TypeDispatcherFragment. */
    val types: MutableLiveData<TypeData?> = MutableLiveData()
    /** A type whose account to remove, consumed by TypeDispatcherFragment. */
    val pending = MutableLiveData<TypeInstance?>()
    /**
     * When true, choosing the already selected type again deselects it.
     */
    val selecting = MutableLiveData<Boolean>()
    val selectedType = MutableLiveData<TypeInstance>()
    val connectedDevice = MutableLiveData<Device>()

    private val selectedIndex = savedStateHandle.getLiveData<Int>("selectedIndex")
    val typeItems = MutableLiveData<List<TypeData>>()

    init {
        viewModelScope.launch(Dispatchers.IO) {

            val items = mutableListOf<TypeData>()

            // The saved index is a position in the flat item list (initialTypes); -1 never equals
            // one, so nothing is selected when no index was saved.
            val selectedIndexValue = selectedIndex.value ?: -1

            enabledTypes.forEachIndexed { index, type ->
                val typeInstance = type.createType(application)

                val dataValue = typeInstance.dataLoader()

                // A non-null expansion turns one type into several rows, one for each (data,
                // instance) pair. A null result keeps a single row.
                val expansion =
                    typeInstance.expandFun(dataValue) as List<Pair<Any?, TypeInstance>>?

                if (expansion != null) {
                    // items.size before each add is the row's position in the flat list. With a
                    // saved index of 2, the third row overall is selected, whichever type it came
                    // from.
                    expansion.forEachIndexed { innerIndex, it2 ->

                        val typeData = TypeData(
                            type = type,
                            typeInstance = it2.second,
                            isSelected = (items.size == selectedIndexValue),
                            isUnlocked = it2.first != null,
                            isEnabled = enableAll,
                            data = it2.first
                        )

                        items.add(typeData)
                    }
                } else {
                    // A single row takes its unlocked state from isUnlockedFun applied to the
                    // loaded data.
                    items.add(
                        TypeData(
                            type = type,
                            typeInstance = typeInstance,
                            isSelected = items.size == selectedIndexValue,
                            isUnlocked = typeInstance.isUnlockedFun(dataValue),
                            isEnabled = enableAll,
                            data = dataValue
                        )
                    )
                }
            }

            initialTypes = items.toList()
            // If setDevice already ran, its device is applied here, because setDevice had no rows
            // to publish before this point.
            publishItems(items)
        }
    }

    @Synchronized
    private fun publishItems(items: List<TypeData>?) {
        val device = this.device
        // With no device, the rows are posted unchanged. With null items, nothing is posted.
        if (device != null && items != null) {
            val computedItems = items.map {
                val (_, typeInstance, _) = it
                // "or" does not short-circuit: the applicability check always runs
                it.copy(
                    isEnabled = enableAll or (typeInstance.provider?.applies?.isApplicable(
                        getApplication<Application>(),
                        device
                    ) ?: true)
                )
            }
            typeItems.postValue(computedItems)
        } else if (items != null) {
            typeItems.postValue(items)
        }
    }

    @Synchronized
    private fun updateSelectedIndex(typeInstance: TypeInstance?) {
        // Looks the instance up in initialTypes by equality. The result is -1 for null or for an
        // instance not found, which clears the saved selection.
        val index = if (typeInstance != null) {
            initialTypes.indexOfFirst { it.typeInstance == typeInstance }
        } else -1

        val currentIndex = selectedIndex.value
        // Posts only on a change. For example, a current 2 and a new 2 post nothing.
        if (currentIndex == null || index != currentIndex) {
            selectedIndex.postValue(index)
        }

        Logger.log("Setting selected index: %d", index)
    }

    @Synchronized
    fun selectType(typeInstance: TypeInstance) {

        val computedTypes = mutableListOf<TypeData>()

        // If typeItems holds no value yet, an empty list is posted at the end.
        typeItems.value?.forEach {
            val (_, itemInstance, isSelected) = it

            computedTypes.add(
                it.copy(
                    isSelected = if (selecting.value == true && typeInstance == itemInstance && isSelected) {
                        false
                    } else {
                        itemInstance == typeInstance
                    }
                )
            )

        }

        // The same toggle for selectedType: choosing the selected type again posts null and saves
        // index -1.
        if (selecting.value == true && typeInstance == selectedType.value) {
            selectedType.postValue(null)
            updateSelectedIndex(null)
        } else {
            selectedType.postValue(typeInstance)
            updateSelectedIndex(typeInstance)
        }

        typeItems.postValue(computedTypes)
    }

    @Synchronized
    fun setDevice(device: Device) {
        this.device = device
        // Falls back to initialTypes when no rows were posted yet, and posts nothing if init has
        // not finished.
        publishItems(typeItems.value ?: if (::initialTypes.isInitialized) initialTypes else null)

        // Only fills connectedDevice while it holds no value. Later devices just recompute the
        // enabled flags.
        if (connectedDevice.value == null) {
            connectedDevice.postValue(device)
        }
    }

    @Synchronized
    fun updateData(typeInstance: TypeInstance, it: Any?) {
        val computedTypes = mutableListOf<TypeData>()

        typeItems.value?.forEach { item ->
            if (item.typeInstance == typeInstance) {
                // Only matching rows get the new data and a recomputed unlocked state. Other rows
                // are copied unchanged.
                val typeData = item.copy(
                    isUnlocked = item.typeInstance.isUnlockedFun(it),
                    data = it
                )

                computedTypes.add(typeData)

            } else {
                computedTypes.add(item)
            }
        }

        typeItems.postValue(computedTypes)
    }

    /**
     * Field order matters, because the destructurings above take type, typeInstance and isSelected
     * by position.
     */
    data class TypeData(
        val type: Type,
        val typeInstance: TypeInstance,
        val isSelected: Boolean,
        val isUnlocked: Boolean,
        val isEnabled: Boolean,
        val data: Any?,
    )
}
