/*
 * Screen whose content is a grid of buttons, one per entry of getActivityClasses, labelled from
 * activity_000_titles. A tap opens the screen of that class.
 */
package com.mivorio.dev672710.app690303;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public abstract class MivorioRecyclerActivity extends MivorioActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViewById: setupActivity calls setContentLayout, and without that
        // layout R.id.recycler is not found and setLayoutManager fails on null.
        setupActivity();

        RecyclerView recyclerView = findViewById(R.id.recycler);
        // Starts from AppInfo.getSpanCount, which is 2; the layout tests show
        // ColumnGridLayoutManager raising it to 4 in a 640 px landscape grid.
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, AppInfo.getSpanCount(this)));
        // titles is indexed by the same position as classNames while the count comes from
        // classNames, so it needs at least as many entries or binding throws
        // ArrayIndexOutOfBoundsException.
        recyclerView.setAdapter(new EntryAdapter(getActivityClasses(),
                getResources().getStringArray(R.array.activity_000_titles)));
    }

    private final class EntryAdapter extends RecyclerView.Adapter<EntryHolder> {
        private final String[] classNames;
        private final String[] titles;

        EntryAdapter(String[] classNames, String[] titles) {
            this.classNames = classNames;
            this.titles = titles;
        }

        @Override
        public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EntryHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dashboard_entry, parent, false));
        }

        @Override
        public void onBindViewHolder(EntryHolder holder, int position) {
            holder.button.setText(titles[position]);
            // Kept on the holder because its click listener is set once in the constructor; a
            // recycled holder then opens whichever entry it was last bound to.
            holder.className = classNames[position];
        }

        @Override
        public int getItemCount() {
            return classNames.length;
        }
    }

    private final class EntryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final Button button;
        String className;

        EntryHolder(View view) {
            super(view);
            // The cast needs dashboard_entry's root view to be a Button.
            button = (Button) view;
            button.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Names in the array are taken relative to the app's package, so an entry
            // Gallery110223 opens the package name plus ".Gallery110223".
            intent.setClassName(MivorioRecyclerActivity.this, getPackageName() + "." + className);
            IntentLauncher.start(MivorioRecyclerActivity.this, intent);
        }
    }
}
