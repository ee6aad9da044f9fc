package cz.alvevo.cncdatatransfer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.a_2;
import android.support.v7.app.o;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * PreferenceActivity that forwards content, menu and lifecycle calls to a delegate. Every
 * setContentView variant goes through the delegate instead of the platform.
 */
public abstract class DelegatingPreferenceActivity extends PreferenceActivity
  {
    private o delegate;

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params)
      {
        getDelegate().a(view, params);
      }

    @Override
    public MenuInflater getMenuInflater()
      {
        return getDelegate().c();
      }

    @Override
    public void invalidateOptionsMenu()
      {
        getDelegate().f();
      }

    @Override
    public void onConfigurationChanged(Configuration config)
      {
        super.onConfigurationChanged(config);
        getDelegate().a(config);
      }

    @Override
    protected void onCreate(Bundle savedInstanceState)
      {
        // Both delegate calls run before super.onCreate. Keep this order when adding setup steps.
        getDelegate().e();
        getDelegate().a(savedInstanceState);

        super.onCreate(savedInstanceState);
      }

    @Override
    protected void onDestroy()
      {
        // Teardown goes to the delegate only after the platform's onDestroy has run.
        super.onDestroy();
        getDelegate().g();
      }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
      {
        super.onPostCreate(savedInstanceState);

        getDelegate().b(savedInstanceState);
      }

    @Override
    protected void onPostResume()
      {
        super.onPostResume();
        getDelegate().h();
      }

    @Override
    protected void onStop()
      {
        super.onStop();
        getDelegate().j();
      }

    @Override
    protected void onTitleChanged(CharSequence title, int color)
      {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
      }

    @Override
    public void setContentView(int layoutResId)
      {
        getDelegate().c(layoutResId);
      }

    @Override
    public void setContentView(View view)
      {
        getDelegate().a(view);
      }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
      {
        getDelegate().b(view, params);
      }

    public a_2 getActionBarCompat()
      {
        return getDelegate().d();
      }

    /**
     * @return The {@link android.support.v7.app.o} for this Activity.
     */
    private o getDelegate()
      {
        // Created on first use, which can happen inside super.onCreate. One instance then serves
        // the whole activity lifetime.
        if (delegate == null)
          {
            delegate = o.a(this, null);
          }
        return delegate;
      }
  }
