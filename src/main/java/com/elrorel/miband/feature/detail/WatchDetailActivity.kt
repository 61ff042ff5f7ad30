/*
 * Shows a single watch face passed in through the launching intent. It inflates the layout, binds
 * its views into ActivityWatchDetailBinding, loads the preview and fills three chip groups from
 * the face's fields. The like card adds or removes the face's id in favHelper's favourite list and
 * saves the list as JSON under "fav.ids". The card's tag, 1 or unlikedTag, carries the liked state
 * between clicks. The download button checks storage permission through the requester built in
 * onCreate, then shows a dialog and launches a DownloadTask on downloadHelper's scope.
 */
package com.elrorel.miband.feature.detail

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout

import base.BaseActivity

import views.ViewFinder

import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.gson.Gson
import com.elrorel.miband.R
import com.elrorel.miband.model.WatchFace
import com.zipoapps.permissions.MultiplePermissionsRequester

import databinding.ActivityWatchDetailBinding

import kotlinx.coroutines.launch

import helpers.DownloadTask

import images.loadInto

import utils.AdsUtils
import utils.requestMultiplePermissions

import com.dorderia.watchfaces.android.feature.dialog.WaitingDialog as DownloadDialog

import java.io.File

class WatchDetailActivity : BaseActivity(), View.OnClickListener {

    lateinit var binding: ActivityWatchDetailBinding
    /**
     * Assigned only when both intent extras are present. The click listeners are attached only in
     * that branch, so onClick reads it only after it has been set.
     */
    lateinit var watchFace: WatchFace
    /**
     * Created on the first download and reused for later ones.
     */
    var downloadDialog: DownloadDialog? = null
    var permissionsRequester: MultiplePermissionsRequester? = null

    companion object {
        /**
         * Marks the unliked state, while the liked state uses the literal 1. Checks compare the
         * tag with 1, so any other tag counts as unliked.
         */
        const val unlikedTag = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API level R up the requester gets an empty permission array. Below R it asks for
        // WRITE_EXTERNAL_STORAGE.
        permissionsRequester = MultiplePermissionsRequester(
            this,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) arrayOf() else arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        )

        // Bind the layout's views, failing on the first one that is missing
        val root = layoutInflater.inflate(2131558440, null, false)
        // A view that is found but has another type throws ClassCastException here. Only a missing
        // view reaches missingView.
        val authorGroup = ViewFinder.find(2131361964, root) as ChipGroup? ?: throw missingView(root, 2131361964)
        val bottomBar = ViewFinder.find(2131361991, root) as BottomAppBar? ?: throw missingView(root, 2131361991)
        val downloadButton = ViewFinder.find(2131362004, root) as MaterialButton? ?: throw missingView(root, 2131362004)
        val likeCard = ViewFinder.find(2131362005, root) as CardView? ?: throw missingView(root, 2131362005)
        val previewImage = ViewFinder.find(2131362222, root) as ImageView? ?: throw missingView(root, 2131362222)
        val likeIcon = ViewFinder.find(2131362248, root) as ImageView? ?: throw missingView(root, 2131362248)
        val languageGroup = ViewFinder.find(2131362257, root) as ChipGroup? ?: throw missingView(root, 2131362257)
        val watchTypeGroup = ViewFinder.find(2131362695, root) as ChipGroup? ?: throw missingView(root, 2131362695)
        // The inflated root must itself be a CoordinatorLayout, or this cast throws.
        val layout = root as CoordinatorLayout
        binding = ActivityWatchDetailBinding(
            layout, authorGroup, bottomBar, downloadButton, likeCard,
            previewImage, likeIcon, languageGroup, watchTypeGroup
        )
        setContentView(layout)
        // The bottom bar becomes the action bar, so its home item is routed to
        // onOptionsItemSelected.
        setSupportActionBar(binding.bottomBar)
        // Both extras are required. Without them no chips or heart state are shown, watchFace
        // stays unset and no click listeners are attached.
        if (intent.hasExtra("watch.face") && intent.hasExtra("watch.index")) {
            // hasExtra only proves the key exists. A value that is not a WatchFace makes this cast
            // throw.
            watchFace = intent.getSerializableExtra("watch.face") as WatchFace
            intent.getStringExtra("watch.index")
            // A null gif leaves the preview image as the layout defines it.
            watchFace.gif?.loadInto(binding.previewImage)

            // Set language chip
            binding.languageGroup.addView(
                (layoutInflater.inflate(R.layout.watch_type_chip, binding.languageGroup, false) as Chip)
                    .apply {
                        text = watchFace.language
                    }
            )

            // Set watch type chip
            binding.watchTypeGroup.addView(
                (layoutInflater.inflate(R.layout.watch_type_chip, binding.watchTypeGroup, false) as Chip)
                    .apply {
                        text = watchFace.watchType
                    }
            )

            // Set author chip
            binding.authorGroup.addView(
                (layoutInflater.inflate(R.layout.watch_type_chip, binding.authorGroup, false) as Chip)
                    .apply {
                        text = watchFace.author
                    }
            )
            // For example, with favourites [3, 7] a face with id 7 starts with tag 1 and a filled
            // heart.
            if (favHelper.getFavouriteIds().contains(watchFace.id)) {
                binding.likeCard.tag = 1
                binding.likeIcon.setImageResource(R.drawable.im_heart_filled)
            } else {
                binding.likeCard.tag = unlikedTag
                binding.likeIcon.setImageResource(R.drawable.im_heart)
            }
            binding.likeCard.setOnClickListener(this)
            binding.downloadButton.setOnClickListener(this)
        }
    }

    /**
     * Puts the resource name of the id into the exception message.
     */
    private fun missingView(root: View, id: Int) =
        NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            navigateBack()
        }
        // Returning true marks every menu item as handled, but only home navigates back.
        return true
    }

    override fun onClick(view: View?) {
        if (view == binding.likeCard) {
            if (binding.likeCard.tag == 1) {
                binding.likeCard.tag = unlikedTag
                binding.likeIcon.setImageResource(R.drawable.im_heart)
                // The list is read again on each click, so ids saved elsewhere in the meantime are
                // kept. For example, [3, 7] minus 7 is saved as [3].
                val likedIds = favHelper.getFavouriteIds()
                likedIds.remove(watchFace.id)
                favHelper.prefs.edit().putString("fav.ids", Gson().toJson(likedIds)).apply()

            } else {
                binding.likeCard.tag = 1
                binding.likeIcon.setImageResource(R.drawable.im_heart_filled)

                val likedIds = favHelper.getFavouriteIds()
                // The contains check keeps ids unique when the stored list already has this face.
                if (!likedIds.contains(watchFace.id))
                    likedIds.add(watchFace.id)
                favHelper.prefs.edit().putString("fav.ids", Gson().toJson(likedIds)).apply()
                // The ad and the analytics event happen only when liking, never when unliking.
                AdsUtils.show(this@WatchDetailActivity, 800)
                AdsUtils.logEvent("watch_face_liked")
            }
        } else if (view == binding.downloadButton) {
            // When isPermissionGranted() returns true the download starts at once; otherwise the
            // download runs from the requestMultiplePermissions callback.
            if (permissionsRequester?.isPermissionGranted() == true)
                downloadWatchFace()
            else
                permissionsRequester?.run {
                    requestMultiplePermissions(this@WatchDetailActivity, this) { downloadWatchFace() }
                }
        }
    }

    // Shows the progress dialog and starts downloading the watch face into the app's files folder
    fun downloadWatchFace() {
        (downloadDialog ?: DownloadDialog(this).also { downloadDialog = it }).show()
        // If getExternalFilesDir returns null, java.io.File treats the child as a relative path.
        val dir = File(getExternalFilesDir(null), "watchfaces")
        val helper = downloadHelper
        // The callback ignores its argument. It posts to the UI thread because the dialog must be
        // dismissed there, and it checks isShowing first.
        val task = DownloadTask(dir, watchFace, helper, { _ ->
            runOnUiThread {
                if (downloadDialog?.isShowing == true) {
                    downloadDialog?.dismiss()
                }
            }
        })
        // Passing task as block means DownloadTask is itself the coroutine body run in
        // helper.scope.
        helper.scope.launch(block = task)
    }
}
