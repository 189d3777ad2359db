package com.mibelor.multiaid.feedback;

import androidx.fragment.app.FragmentActivity;

public class LoginActivity extends FragmentActivity {
}
