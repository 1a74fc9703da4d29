/*
 * Drives a tickable list of ingredients for picking a selection. The adapter keeps two lists: the
 * ingredients on show, which refresh can replace, and the caller's selection, which it only reads
 * and matches by ingredient ID. On each bind and tap it looks the ingredient up in the selection
 * to set the tick, and on a tap it passes the ingredient to the callback, which is expected to
 * update the selection.
 */
package com.garmelin.sayedaty.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.models.IngredientModel;

import java.util.List;

/**
 * Lists ingredients and shows a tick on each one whose ID appears in selectedIngredients. A tap flips
 * the tick and reports the ingredient through OnSelectedChanged.
 */
public class IngredientListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<IngredientModel> ingredientModels;
    /**
     * This is the caller's own list; the adapter never adds to it or removes from it.
     */
    private List<IngredientModel> selectedIngredients;
    private OnSelectedChanged selectedChanged;
    private Context context;

    public IngredientListAdapter(Context context, List<IngredientModel> ingredientModels, List<IngredientModel> selectedIngredients, OnSelectedChanged selectedChanged) {
        this.ingredientModels = ingredientModels;
        this.selectedIngredients = selectedIngredients;
        this.selectedChanged = selectedChanged;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ingredient_item, parent, false);
        return new ViewHeader(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewHeader viewHeader = (ViewHeader) holder;
        // getAdapterPosition is used instead of the position argument.
        IngredientModel ingredientModel = ingredientModels.get(holder.getAdapterPosition());
        if (contains(ingredientModel) != -1) {
            viewHeader.tick.setVisibility(View.VISIBLE);
            viewHeader.tick.setImageResource(R.drawable.tick);
        } else {
            // INVISIBLE rather than GONE keeps the tick's space, so titles stay aligned whether
            // ticked or not.
            viewHeader.tick.setVisibility(View.INVISIBLE);
        }
        viewHeader.ingredientTitle.setText(ingredientModel.getIngredientName());
        // The tick is flipped straight away, based on whether the item was selected before the
        // tap. Later binds read selectedIngredients again, so the tick shown after a rebind follows
        // whatever the listener did with that list.
        viewHeader.ingredientLayout.setOnClickListener(v -> {
            if (contains(ingredientModel) != -1)
                viewHeader.tick.setVisibility(View.INVISIBLE);
            else {
                viewHeader.tick.setVisibility(View.VISIBLE);
                viewHeader.tick.setImageResource(R.drawable.tick);
            }
            // The callback runs after the tick has been flipped, and the selection list is not
            // touched here.
            selectedChanged.selected(ingredientModel);
        });
    }

    /**
     * Linear scan comparing IDs with equals, so an equal copy counts as selected. It returns the
     * index or -1. For example, with selected IDs [5, 9], ingredient 9 gives 1 and ingredient 7
     * gives -1.
     */
    private int contains(IngredientModel ingredientModel) {
        for (int i = 0; i < selectedIngredients.size(); i++)
            if (selectedIngredients.get(i).getIngredientID().equals(ingredientModel.getIngredientID()))
                return i;
        return -1;
    }

    /**
     * Only the displayed list is replaced; the selection stays as it was, so ticks carry over to
     * matching IDs in the new list.
     */
    public void refresh(List<IngredientModel> ingredientModels) {
        this.ingredientModels = ingredientModels;
        // Every visible row is rebound, and each one rereads the selection for its tick.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return ingredientModels.size();
    }


    private class ViewHeader extends RecyclerView.ViewHolder {
        ImageView tick;
        TextView ingredientTitle;
        LinearLayout ingredientLayout;

        ViewHeader(View itemView) {
            super(itemView);
            tick = itemView.findViewById(R.id.ingredient_tick);
            ingredientTitle = itemView.findViewById(R.id.ingredient_name);
            ingredientLayout = itemView.findViewById(R.id.ingredient_layout);
        }
    }

    /**
     * Receives each tapped ingredient, whether it was being ticked or unticked.
     */
    public interface OnSelectedChanged {
        void selected(IngredientModel ingredientModel);
    }


}
