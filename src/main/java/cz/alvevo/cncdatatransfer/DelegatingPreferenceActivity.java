/*
 * Lets a PreferenceActivity use AppCompat features by routing view, menu, title and lifecycle
 * calls to one AppCompatDelegate, which is created on first use. Content-view, menu-inflater and
 * options-menu calls go only to the delegate. Each lifecycle and configuration hook calls both the
 * framework method and the matching delegate method. onCreate has to prepare the delegate before
 * super.onCreate runs. getActionBarCompat gives subclasses the delegate's support action bar in
 * place of the framework one.
 */
package cz.alvevo.cncdatatransfer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DelegatingPreferenceActivity extends PreferenceActivity
  {
    /**
     * Created lazily by getDelegate; every override reaches it only through that method, so no
     * override ever sees it while it is null.
     */
    private AppCompatDelegate delegate;

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params)
      {
        getDelegate().addContentView(view, params);
      }

    @Override
    public MenuInflater getMenuInflater()
      {
        return getDelegate().getMenuInflater();
      }

    @Override
    public void invalidateOptionsMenu()
      {
        getDelegate().invalidateOptionsMenu();
      }

    @Override
    public void onConfigurationChanged(Configuration config)
      {
        super.onConfigurationChanged(config);
        getDelegate().onConfigurationChanged(config);
      }

    @Override
    protected void onCreate(Bundle savedInstanceState)
      {
        // installViewFactory and the delegate's onCreate run before super.onCreate, as
        // AppCompatDelegate requires, so that views inflated later are built by AppCompat's
        // factory.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);

        super.onCreate(savedInstanceState);
      }

    @Override
    protected void onDestroy()
      {
        super.onDestroy();
        getDelegate().onDestroy();
      }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
      {
        super.onPostCreate(savedInstanceState);

        getDelegate().onPostCreate(savedInstanceState);
      }

    @Override
    protected void onPostResume()
      {
        super.onPostResume();
        getDelegate().onPostResume();
      }

    @Override
    protected void onStop()
      {
        super.onStop();
        getDelegate().onStop();
      }

    @Override
    protected void onTitleChanged(CharSequence title, int color)
      {
        super.onTitleChanged(title, color);
        // Passes each title change on to the delegate, so the support action bar shows the same
        // title as the activity.
        getDelegate().setTitle(title);
      }

    @Override
    public void setContentView(int layoutResId)
      {
        getDelegate().setContentView(layoutResId);
      }

    @Override
    public void setContentView(View view)
      {
        getDelegate().setContentView(view);
      }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
      {
        getDelegate().setContentView(view, params);
      }

    public ActionBar getActionBarCompat()
      {
        return getDelegate().getSupportActionBar();
      }

    /**
     * @return The {@link android.support.v7.app.AppCompatDelegate} for this Activity.
     */
    private AppCompatDelegate getDelegate()
      {
        if (delegate == null)
          {
            // The null argument means no AppCompatCallback is given, so no callback is told when
            // action modes start or finish.
            delegate = AppCompatDelegate.create(this, null);
          }
        return delegate;
      }
  }
