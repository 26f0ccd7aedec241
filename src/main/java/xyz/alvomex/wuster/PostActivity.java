/*
 * Displays a vertical list backed by a HomeListAdapter under a toolbar whose navigation button
 * behaves like the back key.
 */
package xyz.alvomex.wuster;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import list.HomeListAdapter;
import app.binding.ActivityPostBinding;

public class PostActivity extends AppCompatActivity {
    public ActivityPostBinding binding;
    public HomeListAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPostBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The linear layout manager lays items out in one vertical column.
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The new HomeListAdapter is stored in adapter as it is attached, so other code can reach
        // it.
        binding.recyclerView.setAdapter(adapter = new HomeListAdapter());
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
