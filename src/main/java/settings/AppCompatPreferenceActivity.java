/*
 * Lets a PreferenceActivity use AppCompat by routing its lifecycle callbacks, title and
 * configuration changes, content views and menu inflation through an AppCompatDelegate. The
 * delegate is created lazily on the first getDelegate call and reused afterwards, so every method
 * works with the same instance.
 */
package settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * A {@link android.preference.PreferenceActivity} which implements and proxies the necessary calls
 * to be used with AppCompat.
 */

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    /**
     * Stays null until getDelegate first runs, so read it through getDelegate rather than
     * directly.
     */
    public AppCompatDelegate delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view factory is installed and the delegate gets the saved state before the
        // framework's onCreate, so AppCompat is in place before any views are inflated.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Here the framework goes first and the delegate follows, the reverse of onCreate.
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public final void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public final MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    /**
     * Uses a null callback. Later calls return the instance cached in the field.
     */
    public final AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    public final void setContentView(@LayoutRes int layoutResID) {
        // Content views are handed to the delegate rather than the framework, so that AppCompat
        // manages the content layout.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public final void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    /**
     * Unlike the other content overloads this one is not final, so subclasses may override it.
     */
    @Override
    public void setContentView(View contentView) {
        getDelegate().setContentView(contentView);
    }

    @Override
    public final void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }
}
