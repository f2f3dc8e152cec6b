/*
 * Lists File entries with title, subtitle and icon, and routes per-row actions to a
 * FileItemListener. Selection mode is encoded by selectedFiles: null means normal mode, with
 * delete, download and share buttons shown; a set means selection mode, with a checkbox per row
 * and the buttons hidden. Shared listener objects are attached once per holder and find their file
 * through the clicked view's tag, which bindFile resets on every bind. In selection mode the
 * container's tag is a Pair of holder and file, so a tap can rebind that holder's checkbox. Each
 * change to the selection reports the current set through onSelectionChanged.
 */
package com.mitevo.phoenix.adapters

import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.mitevo.phoenix.R

class FileListAdapter(
    private val listener: FileItemListener
) : RecyclerView.Adapter<FileListAdapter.FileViewHolder>() {

    private var files: List<File> = ArrayList()
    /**
     * Null outside selection mode; a possibly empty set of selected files while selection mode is
     * on. Membership relies on File's equals and hashCode.
     */
    private var selectedFiles: MutableSet<File>? = null;

    /**
     * These listeners are shared by all rows, so they hold no row state and depend on the tag of
     * the view that was clicked.
     */
    private val onSelectItemClick = View.OnClickListener { view -> onSelectClicked(view) }
    private val onCheckedChange = CompoundButton.OnCheckedChangeListener { buttonView, isChecked -> onCheckChanged(buttonView, isChecked) }
    private val onDeleteClick = View.OnClickListener { view -> onDeleteClicked(view) }
    private val onDownloadClick = View.OnClickListener { view -> onDownloadClicked(view) }
    private val onShareClick = View.OnClickListener { view -> onShareClicked(view) }
    private val onItemLongClick = View.OnLongClickListener { v -> onLongClicked(v) }


    interface FileItemListener {
        fun onFileLongClick(file: File)
        fun onFileDelete(file: File)
        fun onFileDownload(file: File)
        fun onFileShare(file: File)
        fun onSelectionChanged(selected: Set<File>?)
    }

    inner class FileViewHolder(view : View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.file_item_title)
        val container: View = view.findViewById(R.id.file_item_container)
        val checkBox: CheckBox = view.findViewById(R.id.file_item_checkbox)

        val image: ImageView = view.findViewById(R.id.file_item_image)
        val subtitle: TextView = view.findViewById(R.id.file_item_subtitle)

        // Buttons
        val deleteButton: View = view.findViewById(R.id.file_item_delete)
        val downloadButton: View = view.findViewById(R.id.file_item_download)
        val shareButton: View = view.findViewById(R.id.file_item_share)
    }

    /**
     * Assigning a new set drops any earlier selection, so enabling while already enabled clears
     * it. Rebinding every row flips the buttons and checkbox visibility. The listener is not told
     * here; enterSelectionMode does that.
     */
    fun setSelectionMode(enable: Boolean) {
        selectedFiles = if (enable) HashSet() else null
        notifyItemRangeChanged(0, files.size)
    }

    fun selectAll() {
        // Selecting all also turns selection mode on if it was off, because selectedFiles becomes
        // non-null.
        selectedFiles = HashSet<File>().apply {
            addAll(files)
        }

        notifyDataSetChanged()
        listener.onSelectionChanged(selectedFiles)
    }

    /**
     * Empties the selection and stays in selection mode.
     */
    fun unselectAll() {
        // When called from normal mode, this also switches selection mode on.
        selectedFiles = HashSet()

        notifyDataSetChanged()
        listener.onSelectionChanged(selectedFiles)
    }

    fun enterSelectionMode() {
        setSelectionMode(true)
        listener.onSelectionChanged(selectedFiles)
    }

    fun setFiles(newFiles: List<File>) {
        val oldFiles = files

        // keep a copy of the incoming list
        files = ArrayList<File>(newFiles)
        // The diff runs against newFiles; the copy holds the same elements, so rows rebound after
        // dispatch read identical entries from files.
        dispatchDiff(oldFiles, newFiles)
    }

    private fun dispatchDiff(old: List<File>, new: List<File>) {
        val callback = FileDiffCallback(old, new)
        val result = DiffUtil.calculateDiff(callback)
        result.dispatchUpdatesTo(this)
    }

    /**
     * Outside selection mode this returns a new empty set, so an empty result does not tell an
     * empty selection apart from normal mode; isSelectionMode does.
     */
    fun getSelectedFiles(): Set<File> = selectedFiles ?: HashSet()

    fun isSelectionMode() = selectedFiles != null

    override fun getItemCount(): Int = files.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): FileViewHolder {
        val layout = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_manine_file, viewGroup, false)
        val viewHolder = FileViewHolder(layout)

        // These listeners are fixed per holder. The container's click listener is set in bindFile
        // instead, because it depends on the mode.
        viewHolder.container.setOnLongClickListener(onItemLongClick)
        viewHolder.deleteButton.setOnClickListener(onDeleteClick)
        viewHolder.downloadButton.setOnClickListener(onDownloadClick)
        viewHolder.shareButton.setOnClickListener(onShareClick)

        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: FileViewHolder, position: Int) {
        bindFile(viewHolder, position)
    }

    private fun bindFile(viewHolder: FileViewHolder, position: Int) {
        val file = files[position]
        with(viewHolder) {
            // The checkbox tag lets onCheckChanged find the file when the user toggles the box
            // directly.
            checkBox.tag = file
            title.text = file.title
            image.setImageResource(file.iconRes)
            subtitle.text = file.subtitle

            deleteButton.tag = file
            downloadButton.tag = file
            shareButton.tag = file

            if (selectedFiles != null){
                // onLongClicked also reads this Pair tag, taking its second element as the file.
                container.tag = Pair(viewHolder, file)
                container.setOnClickListener(onSelectItemClick)

                checkBox.visibility = View.VISIBLE
                // hide buttons during selection mode
                deleteButton.visibility = View.GONE
                downloadButton.visibility = View.GONE
                shareButton.visibility = View.GONE

                // The non-null assertion holds because this branch runs only when selectedFiles is
                // non-null.
                bindCheckBox(container, checkBox, selectedFiles!!.contains(file))
            } else {
                // In normal mode a tap on the row acts like the share button, because the
                // container's tag is set to the file just below.
                container.setOnClickListener(onShareClick)
                container.tag = file

                // show buttons when selection mode is not active
                deleteButton.visibility = View.VISIBLE
                downloadButton.visibility = View.VISIBLE
                shareButton.visibility = View.VISIBLE

                checkBox.visibility = View.GONE
                // Clears a selected look left over if this holder was last bound in selection
                // mode.
                container.isSelected = false
            }

        }
    }

    private fun bindCheckBox(container: View, checkBox: CheckBox, isChecked: Boolean) {
        // Detaching the listener first stops the setChecked below from calling onCheckBoxChanged
        // and editing the selection again.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.setChecked(isChecked)
        container.isSelected = isChecked
        checkBox.setOnCheckedChangeListener { buttonView, isChecked -> onCheckBoxChanged(container, buttonView, isChecked) }
    }

    /**
     * Keeps the row's selected state in step with the box, then applies the change to the
     * selection through the shared listener.
     */
    private fun onCheckBoxChanged(container: View, buttonView: CompoundButton, isChecked: Boolean) {
        container.isSelected = isChecked
        onCheckedChange.onCheckedChanged(buttonView, isChecked)
    }

    /**
     * Toggles membership: remove returns true if the file was present, so it ends unchecked;
     * otherwise it is added and checked. For example, a file not in the set makes remove return
     * false, then it is added and isChecked is true.
     */
    private fun onSelectClicked(view: View) {
        // Returns without effect if the tag is a plain File, which is the tag bindFile sets in
        // normal mode.
        val pair = view.tag as? Pair<*, *> ?: return
        val selected = selectedFiles!!
        val file = pair.second as File

        val isChecked = if (!selected.remove(file)) {
            selected.add(file)
            true
        } else false

        listener.onSelectionChanged(selectedFiles)

        val viewHolder = pair.first as FileViewHolder
        // The checkbox is rebound with its listener detached, so the toggle changes the set once,
        // not twice.
        bindCheckBox(viewHolder.container, viewHolder.checkBox, isChecked)
    }

    /**
     * Reached from a direct checkbox toggle. It asserts selection mode, since the checkbox is
     * visible only in that mode.
     */
    private fun onCheckChanged(view: CompoundButton, isChecked: Boolean) {
        val file = view.tag as? File ?: return

        val selected = selectedFiles!!
        if (isChecked) {
            selected.add(file);
        } else {
            selected.remove(file);
        }

        listener.onSelectionChanged(selectedFiles)
    }

    private fun onShareClicked(view: View) {
        val file = view.tag as? File ?: return
        listener.onFileShare(file)
    }

    private fun onDeleteClicked(view: View) {
        val file = view.tag as? File ?: return
        listener.onFileDelete(file)
    }

    private fun onDownloadClicked(view: View) {
        val file = view.tag as? File ?: return
        listener.onFileDownload(file)
    }

    /**
     * Accepts both tag shapes that bindFile puts on the container. Returning false for any other
     * tag leaves the long press unconsumed.
     */
    private fun onLongClicked(view: View): Boolean {
        val file = when (val tag = view.tag) {
            is File -> tag
            is Pair<*, *> -> tag.second as File
            else -> return false;
        }

        listener.onFileLongClick(file)
        return true
    }

    class FileDiffCallback(private val old: List<File>, private val new: List<File>) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return old.size
        }

        override fun getNewListSize(): Int {
            return new.size
        }

        /**
         * Items and contents use the same equality check, so a file whose equality changes is
         * reported as a remove plus an insert rather than an in-place change.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return old[oldItemPosition] == new[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return old[oldItemPosition] == new[newItemPosition];
        }
    }
}
