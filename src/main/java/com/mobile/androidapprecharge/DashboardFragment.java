/*
 * The fragment DashboardTest expects in rootLayout after the bottom navigation's dashboard item.
 */
package com.mobile.androidapprecharge;

import androidx.fragment.app.Fragment;

public class DashboardFragment extends Fragment {
}
