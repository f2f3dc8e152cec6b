/*
 * Shows the selected type's details either inline in a container or, for types with settings when
 * the selecting flag is set, in a ContentDialogFragment. It observes the view model in three ways.
 * Types events connect a provider, pending events offer account removal, and the item list
 * combined with the flag drives showSelection. The selected and showDialog fields hold the last
 * shown state so repeated emissions are skipped. A child lifecycle callback selects the type again
 * when the dialog is destroyed with nothing shown inline.
 */
package com.mitevo.phoenix.fragments.types

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import res.LayoutIds
import res.ViewIds
import com.mitevo.phoenix.dialogs.DialogFactory
import com.mitevo.phoenix.fragments.actionselection.PartFragment
import com.mitevo.phoenix.meeting.provider.Provider
import com.mitevo.phoenix.meeting.provider.ProviderClient
import com.mitevo.phoenix.meeting.provider.WebRtcData
import com.mitevo.phoenix.meeting.provider.WebRtcDataList
import com.mitevo.phoenix.meeting.provider.model.OAuthCredentials
import com.mitevo.phoenix.utils.combineWith
import com.mitevo.phoenix.utils.replaceFragment
import com.mitevo.phoenix.utils.viewModelForFragment
import com.mitevo.phoenix.viewmodels.TypeInstance
import com.mitevo.phoenix.viewmodels.TypeViewModel
import java.io.IOException
import logging.Logger

class TypeDispatcherFragment : PartFragment() {

    private lateinit var typeViewModel: TypeViewModel

    private lateinit var containerView: ViewGroup

    /**
     * Last shown item and dialog flag, compared on each combined emission so an unchanged pair
     * does not rebuild the content.
     */
    private var selected: TypeViewModel.TypeData? = null
    private var showDialog = false

    /**
     * WebRTC has no login: the entered name and URL are added to the stored list if absent, pushed
     * to the view model, then saved. Other providers log in with the given credentials. On success
     * those credentials go into the view model. On failure the type's data is cleared, the saved
     * credentials for the flavor are deleted and an I/O error dialog is shown on the activity's
     * fragment manager.
     */
    private fun connectProvider(typeInstance: TypeInstance, credentials: OAuthCredentials) {
        if (typeInstance.provider == Provider.WEBRTC) {
            DialogFactory.showModifyWebrtcServiceDialog(childFragmentManager, requireContext()) { serviceName, serviceUrl ->
                val context = requireContext()
                val list = WebRtcDataList.load(context)
                list.addIfNotExists(WebRtcData(serviceName, serviceUrl))
                typeViewModel.updateData(typeInstance, list)
                list.save(requireContext())
            }
            return
        }

        credentials.auth

        // A null provider skips the login entirely.
        typeInstance.provider?.run {
            val providerClient = ProviderClient(requireContext(), this)
            val callback = object : ProviderClient.LoginCallback<Void?> {
                override fun onSuccess(result: Void?) {
                    typeViewModel.updateData(typeInstance, credentials)
                }

                override fun onFailure(exception: IOException) {
                    typeViewModel.updateData(typeInstance, null)
                    OAuthCredentials.delete(
                        requireContext(),
                        oAuthFlavor
                    )
                    DialogFactory.showIoErrorDialog(
                        (context as AppCompatActivity).supportFragmentManager,
                        resources,
                        exception
                    )
                }
            }
            providerClient.login(credentials, callback)
        }
    }

    private fun showSelection(typeData: TypeViewModel.TypeData, showDialog: Boolean) {
        // The dialog is used only when it is requested and the type has settings, and the inline
        // content is removed first. Only the class name reaches the dialog, which builds a fresh
        // instance by reflection. The dialog is not reopened when its content already has that
        // class.
        if (showDialog && typeData.typeInstance.settings) {
            removeContent()
            if (dialogClassName != typeData.typeInstance.fragmentCreator(typeData.data).javaClass.name) {
                ContentDialogFragment.show(
                    childFragmentManager,
                    typeData.typeInstance.fragmentCreator(typeData.data).javaClass.name
                )
            }
        } else {
            // Inline path: an open settings dialog is closed before the container's fragment is
            // replaced.
            dismissDialog()
            childFragmentManager.replaceFragment(
                containerView.id,
                typeData.typeInstance.fragmentCreator(typeData.data),
                false
            )
        }
    }

    private fun dismissDialog() {
        val oldDialog =
            childFragmentManager.findFragmentByTag("DIALOG")
        (oldDialog as ContentDialogFragment?)?.dismiss()
    }

    /**
     * Null when no dialog is open or the dialog has no content yet.
     */
    private val dialogClassName: String?
        get() {
            val oldFragment =
                childFragmentManager.findFragmentByTag("DIALOG")
            return (oldFragment as ContentDialogFragment?)?.getContent()?.javaClass?.name
        }

    private fun resetContent() {
        removeContent()
        dismissDialog()
    }

    /**
     * commitNow removes the fragment synchronously, so a later findFragmentById on the container,
     * as in the destroyed-dialog callback, already sees it empty.
     */
    private fun removeContent() {
        val existingContentFragment = childFragmentManager.findFragmentById(containerView.id)
        if (existingContentFragment != null) {
            childFragmentManager.beginTransaction()
                .remove(existingContentFragment)
                .commitNow()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        typeViewModel = viewModelForFragment(this, TypeViewModel::class.java)

        // Each types value is handled once: it is reset to null afterwards, and the null check
        // ignores that reset. Data that is not OAuth credentials is replaced by empty credentials.
        typeViewModel.types.observe(this) {
            if (it != null) {
                if (it.data is OAuthCredentials) {
                    connectProvider(it.typeInstance, it.data)
                } else {
                    connectProvider(it.typeInstance, OAuthCredentials(null, null))
                }
                typeViewModel.types.value = null
            }
        }

        // Asks before deleting the provider's stored credentials and clearing the type's data.
        // Pending is reset at once, before the user answers.
        typeViewModel.pending.observe(this) {
            if (it != null && it.provider != null) {
                DialogFactory.showRemoveAccountDialog(
                    childFragmentManager,
                    resources,
                    it.provider
                ) {
                    it.provider.run {
                        OAuthCredentials.delete(requireContext(), it.provider.oAuthFlavor)
                    }
                    typeViewModel.updateData(it, null)
                }
                typeViewModel.pending.value = null
            }
        }

        // Registered here and removed in onDestroy. False limits it to direct children, which is
        // where the settings dialog lives.
        childFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(/* resource= */ LayoutIds.typeDispatcher, container, /* root= */ false)

    override fun onDestroy() {
        childFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
        super.onDestroy()
    }

    private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            if (f is ContentDialogFragment) {
                selected?.also {
                    // Settings dialog is gone and no content is shown: select the type again
                    if (childFragmentManager.findFragmentById(containerView.id) == null) {
                        typeViewModel.selectType(it.typeInstance)
                    }
                }
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        containerView = view.findViewById(ViewIds.providerDetailsContainer)

        // The first item that is both selected and enabled wins, and none clears both the inline
        // content and the dialog. Example: the same item emitted with the flag going from false to
        // true passes the check and moves the content into the dialog.
        typeViewModel.typeItems.combineWith(typeViewModel.selecting).observe(viewLifecycleOwner) { selection ->
            val currentSelected = selection.first.firstOrNull { it.isSelected && it.isEnabled }
            if (currentSelected == null) {
                resetContent()
                selected = null
            } else {
                if (currentSelected != selected || selection.second != showDialog) {
                    selected = currentSelected
                    showDialog = selection.second
                    showSelection(currentSelected, selection.second)
                } else {
                    Logger.debug("Duplicate")
                }
            }
        }
    }

}
