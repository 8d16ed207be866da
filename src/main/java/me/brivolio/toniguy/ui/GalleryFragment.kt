/*
 * Shows a two-column grid of image cards in a RecyclerView, filled from a fixed in-memory list of
 * CategoryData rather than from a remote source. The fragment is the adapter's host: SimpleAdapter
 * calls back into provideViewHolder to build a CategoryVH for each row and into getHostContext
 * when it needs a Context. onViewCreated must finish wiring the adapter, the grid layout manager
 * with its span lookup and the spacing decoration before loadGalleryItems hands over the data.
 * Item taps reach onListItemSelected, which ignores them.
 */
package me.brivolio.toniguy.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import me.brivolio.toniguy.R
import me.brivolio.toniguy.adapter.files.SimpleAdapter
import me.brivolio.toniguy.adapter.files.UniversalAdapter
import me.brivolio.toniguy.adapter.viewHolder.CategoryVH
import me.brivolio.toniguy.adapter.viewdata.CategoryData

class GalleryFragment : Fragment(), UniversalAdapter.AdapterHost {
    /**
     * Built lazily, so the database reference is only created on first access of this property.
     */
    private val galleryReference by lazy {
        FirebaseDatabase.getInstance().reference.child("Gallery")
    }
    /**
     * Created lazily on first use; passing this fragment makes it the host that supplies view
     * holders and a Context.
     */
    private val categoryAdapter by lazy {
        SimpleAdapter<CategoryData>(this, R.layout.item_category)
    }

    /**
     * Every row gets a CategoryVH regardless of resourceId, since the adapter only ever uses
     * item_category.
     */
    override fun provideViewHolder(resourceId: Int, viewItem: View): UniversalAdapter.BaseViewHolder =
        CategoryVH(viewItem, this)

    /**
     * Throws NullPointerException when the fragment is not attached, so callers must only ask
     * while it is.
     */
    override fun getHostContext() = context ?: throw NullPointerException()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gallery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // grid items
        requireView().findViewById<RecyclerView>(R.id.listGallery).adapter = categoryAdapter
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        requireView().findViewById<RecyclerView>(R.id.listGallery).setHasFixedSize(true)
        // set span size
        val spanCount = 2
        val gridLayoutManager = GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false)
        // Every third item spans both columns: for eight items the rows are [0,1], [2], [3,4],
        // [5], [6,7].
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (position % 3) {
                    2 -> spanCount
                    else -> 1
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.listGallery).layoutManager = gridLayoutManager
        // Offsets are raw pixel values, not dp, so the gaps shrink visually on denser screens.
        requireView().findViewById<RecyclerView>(R.id.listGallery).addItemDecoration(
            ProductGridItemDecoration(24, 12)
        )
        // populate
        loadGalleryItems()
    }

    /**
     * Each entry uses zero ids, blank text fields and only an image URL; the whole list goes to
     * the adapter in one reloadItems call.
     */
    private fun loadGalleryItems() {
        categoryAdapter.reloadItems(
            arrayListOf(
                CategoryData(
                    0, 0, " ", " ", "",
                    "http://machohairstyles.com/wp-content/uploads/2016/06/Gentleman%E2%80%99s-Haircuts-27-650x650.jpg"
                ),
                CategoryData(
                    0, 0, " ", " ", "",
                    "http://hammondlaw.net/wp-content/uploads/parser/simple-mens-hairstyles-1.jpg"
                ),
                CategoryData(
                    0, 0, " ", " ", "",
                    "https://i.pinimg.com/736x/bf/dd/25/bfdd25ea9930b7959d4a097a81f571bd.jpg"
                ),
                CategoryData(
                    0, 0, " ", " ", "",
                    "https://i.pinimg.com/originals/d9/3c/a1/d93ca15cd0ca77bf3b709d7f8de2a042.jpg"
                ),
                CategoryData(
                    0, 0, " ", " ", "",
                    "https://data.whicdn.com/images/249838499/large.jpg"
                ),
                CategoryData(
                    0, 0, " ", " ", "",
                    "https://cdn.cliqueinc.com/cache/posts/273488/illuminated-brunette-hair-color-273488-1543267724246-promo.700x0c.jpg"
                ),
                CategoryData(
                    0, 0, " ", " ", "",
                    "https://www.menshairstyletrends.com/wp-content/uploads/2016/12/javi_thebarber_-short-textured-mens-haircut-2017-new.jpg"
                ),
                CategoryData(
                    0, 0, " ", " ", "",
                    "https://theshaverzone.com/wp-content/uploads/2018/02/fade-and-detailed-long-beard-style.jpg"
                )
            )
        )
    }

    /**
     * Selections are received from the adapter but nothing is done with them.
     */
    override fun onListItemSelected(view: View?, position: Int) {}

    /**
     * Adds horizontal spacing only: each item gets smallPadding on the left and largePadding on
     * the right, with top and bottom left at zero.
     */
    class ProductGridItemDecoration(private val largePadding: Int, private val smallPadding: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.left = smallPadding
            outRect.right = largePadding
        }
    }
}
