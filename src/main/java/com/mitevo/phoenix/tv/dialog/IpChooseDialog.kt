/*
 * Shows a list of IpData entries inside a ConfirmDialog2 and reports the one the user taps.
 * showDialog passes a ViewBinder whose onBind hides the OK button and adds a RecyclerView backed
 * by IpListAdapter. A row tap first hands the entry to the caller's listener, then closes the
 * dialog through the dismiss callback that onBind received.
 */
package com.mitevo.phoenix.tv.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mitevo.phoenix.dialogs.ConfirmDialog2
import com.mitevo.phoenix.dialogs.ViewBinder
import iplist.IpData
import iplist.IpListAdapter

/**
 * The private constructor means the class is only used through showDialog.
 */
class IpChooseDialog private constructor(){

    companion object {
       fun showDialog(
            fragmentManager: FragmentManager,
            title: String,
            ipDatas: List<IpData>,
            onItemClickListener: (IpData) -> Unit
       ) {
           // The dismiss lambda calls emptyDismiss, which does nothing, so closing the dialog
           // causes no extra work.
           ConfirmDialog2(title, "", "", { emptyDismiss() }, object : ViewBinder {
               override fun onBind(
                   inflater: LayoutInflater,
                   viewGroup: ViewGroup,
                   okButton: TextView,
                   dismissCallback: Runnable
               ) {
                   // With OK hidden, picking a row is the only shown way to confirm a choice.
                   okButton.visibility = View.GONE
                   val recyclerView = RecyclerView(viewGroup.context)
                   val dividerItemDecoration = DividerItemDecoration(viewGroup.context,
                       DividerItemDecoration.VERTICAL)
                   recyclerView.addItemDecoration(dividerItemDecoration)
                   recyclerView.setHasFixedSize(false)
                   val layoutManager = LinearLayoutManager(viewGroup.context)
                   recyclerView.layoutManager = layoutManager
                   // The listener runs before dismissCallback, so the caller handles the selection
                   // before the dialog is closed.
                   recyclerView.adapter = IpListAdapter(ipDatas) { ipData: IpData ->
                       onItemClickListener.invoke(ipData)
                       dismissCallback.run()
                   }
                   // WRAP_CONTENT height lets the list size itself to its rows, in line with
                   // setHasFixedSize(false).
                   viewGroup.addView(
                       recyclerView, ViewGroup.LayoutParams(
                           ViewGroup.LayoutParams.MATCH_PARENT,
                           ViewGroup.LayoutParams.WRAP_CONTENT
                       )
                   )
               }

           }).show(fragmentManager, "dialog")
       }

        private fun emptyDismiss() {
            //nothing to do
        }
    }
}
