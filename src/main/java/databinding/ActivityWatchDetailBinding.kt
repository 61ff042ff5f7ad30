package databinding

import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.ChipGroup

/** The detail screen's views, as view binding would hold them. */
class ActivityWatchDetailBinding(
    val root: CoordinatorLayout,
    val authorGroup: ChipGroup,
    val bottomBar: BottomAppBar,
    val downloadButton: MaterialButton,
    val likeCard: CardView,
    val previewImage: ImageView,
    val likeIcon: ImageView,
    val languageGroup: ChipGroup,
    val watchTypeGroup: ChipGroup
)
