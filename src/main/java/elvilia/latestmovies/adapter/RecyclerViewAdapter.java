package elvilia.latestmovies.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import elvilia.latestmovies.R;
import elvilia.latestmovies.RecyclerViewHolders;
import elvilia.latestmovies.pojo.MovieItemPojo;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows each movie's title and poster. The holders share the list and the fragment's progress bar,
 * so a tap can fill in the player urls and block further taps while it loads.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolders> {
    private List<MovieItemPojo> itemList;
    private Context context;
    private ProgressBar progressBar;

    public RecyclerViewAdapter(Context context, List<MovieItemPojo> itemList, ProgressBar progressBar) {
        this.itemList = itemList;
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new RecyclerViewHolders(context, itemList, layoutView, progressBar);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {
        holder.title.setText(itemList.get(position).getName());
        // A row without an <img> has image "", which Picasso refuses; null leaves the view empty.
        String image = itemList.get(position).getImage();
        Picasso.with(context).load(image.equals("") ? null : image).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
