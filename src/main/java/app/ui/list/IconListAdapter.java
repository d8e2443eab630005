/*
 * Shows a sectioned icon list in a RecyclerView through the BaseQuickAdapter multi-item support.
 * View type 0 rows are headers with a title, and view type 1 rows show a label and a circular icon
 * loaded off the main thread. convert chooses the binder from the holder's view type and casts the
 * entity to IconHeader or BaseProtocol, so each entity's getItemType must agree with its class. An
 * icon is first looked up through AppPrefs in the app's pictures directory, and SceneImageService
 * is asked only when that returns null. A tap on an icon row passes its icon name to the optional
 * IconClickListener.
 */
package app.ui.list;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;

import de.hdodenhof.circleimageview.CircleImageView;

import app.icon.BaseProtocol;
import app.icon.IconHeader;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import app.scene.SceneImageService;
import app.util.AppPrefs;

public class IconListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {


    public interface IconClickListener {
        void onItemSelected(String name);
    }

    private IconClickListener listener;

    /**
     * Registers one layout per view type, with 0 for the header layout and 1 for the icon row
     * layout. These numbers must match what the entities return from getItemType and the cases
     * handled in convert.
     */
    public IconListAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.list_icon_header);
        addItemType(1, R.layout.list_icon_item);
    }

    private void onItemClick(BaseProtocol bean, View view) {
        if (listener != null) {
            listener.onItemSelected(bean.iconName);
        }
    }

    private void bindHeader(BaseViewHolder holder, IconHeader bean) {
        holder.setText(R.id.tv_header, bean.title);
    }

    private void bindItem(BaseViewHolder holder, BaseProtocol item) {
        holder.setText(R.id.tv_name, item.label);
        CircleImageView iv = (CircleImageView) holder.getView(R.id.iv_icon);
        ProgressBar progressBar = (ProgressBar) holder.getView(R.id.pb);
        // Each bind starts a new load and disposes the previous one for this view; the result is
        // delivered on the main thread to this holder's views.
        Object previous = iv.getTag(R.id.iv_icon);
        if (previous instanceof Disposable) {
            ((Disposable) previous).dispose();
        }
        Disposable load = Observable.create(emitter -> loadIcon(item, iv, progressBar, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showIcon(iv, progressBar, result
                ), throwable -> showIconLoadError(iv, progressBar, throwable));
        // The Disposable is stored as a tag keyed by the image view's own id, so the next bind of
        // this recycled view can find and cancel it.
        iv.setTag(R.id.iv_icon, load);

        holder.getView(R.id.root).setOnClickListener(v -> onItemClick(item, v));
    }

    /**
     * Runs on the io scheduler. A cached bitmap is emitted at once; otherwise the
     * SceneImageService result is forwarded, with a null result dropped. An error is passed on
     * through tryOnError, which does nothing once the subscriber has been disposed.
     */
    private static void loadIcon(BaseProtocol protocol, CircleImageView iv, ProgressBar progressBar, ObservableEmitter emitter) {
        Bitmap bitmap = AppPrefs.getInstance().loadBitmap(protocol.iconName, App.getInstance().getPicturesDir());
        if (bitmap == null) {
            SceneImageService.loadIcon(protocol.iconName).subscribe(result -> emitBitmap(emitter, result), throwable -> emitter.tryOnError(throwable));
        } else {
            emitter.onNext(bitmap);
        }
    }

    private static void emitBitmap(ObservableEmitter emitter, Bitmap result) {
        if (result != null) {
            emitter.onNext(result);
        }
    }

    private static void showIcon(CircleImageView iv, ProgressBar progressBar, Object result) {
        Bitmap bitmap = (Bitmap) result;
        iv.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        iv.setImageBitmap(bitmap);
    }

    /**
     * On failure the image is hidden and the progress bar is left visible, and the throwable
     * itself is not inspected.
     */
    private static void showIconLoadError(CircleImageView iv, ProgressBar progressBar, Throwable throwable) {
        iv.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /** The view type of the row at the position: 0 header, 1 icon. */
    public int getItemType(int position) {
        return getData().get(position).getItemType();
    }

    /** Redraws every row after the icon list changed. */
    public void reload() {
        notifyDataSetChanged();
    }

    public void setListener(IconClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity bean) {
        // Dispatches on the holder's view type rather than on the entity, so an entity whose class
        // does not match its type fails the cast. Any other type leaves the row unbound.
        switch (holder.getItemViewType()) {
            case 0:
                bindHeader(holder, ((IconHeader) bean));
                break;
            case 1:
                bindItem(holder, ((BaseProtocol) bean));
                break;
            default:
                break;
        }
    }

}
