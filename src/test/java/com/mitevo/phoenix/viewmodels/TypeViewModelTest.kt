package com.mitevo.phoenix.viewmodels

import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import com.mitevo.phoenix.devicediscovery.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The type list restores its selection by the position in the list it shows. */
@RunWith(RobolectricTestRunner::class)
class TypeViewModelTest {
    private fun items(selectedIndex: Int): List<TypeViewModel.TypeData> {
        val model = TypeViewModel(RuntimeEnvironment.getApplication(), SavedStateHandle(mapOf("selectedIndex" to selectedIndex)), TypeInstance.all(), false)
        val end = System.currentTimeMillis() + 5000
        while (model.typeItems.value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return model.typeItems.value!!
    }

    @Test
    fun restoredSelectionIsThePositionInTheShownList() {
        val kiosk = items(-1).indexOfFirst { it.type == Type.KIOSK_SETTINGS }
        // an expanded type before it (no WebRTC service stored: no rows) moves it from its place in TypeInstance.all()
        assertNotEquals(TypeInstance.all().indexOf(Type.KIOSK_SETTINGS), kiosk)
        assertEquals(listOf(Type.KIOSK_SETTINGS), items(kiosk).filter { it.isSelected }.map { it.type })
    }

    @Test
    fun aDeviceSetWhileTheFirstItemsAreStillPostedEnablesThem() {
        val model = TypeViewModel(RuntimeEnvironment.getApplication(), SavedStateHandle(), TypeInstance.all(), false)
        val end = System.currentTimeMillis() + 5000
        // the loader has posted its items; the main looper has not delivered them yet
        while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < end) Thread.sleep(10)
        model.setDevice(Device("CB1", "12345678", "127.0.0.1"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(model.typeItems.value!!.single { it.type == Type.KIOSK_SETTINGS }.isEnabled)
    }
}
