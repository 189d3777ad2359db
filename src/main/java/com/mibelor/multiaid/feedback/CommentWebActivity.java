package com.mibelor.multiaid.feedback;

import androidx.fragment.app.FragmentActivity;

public class CommentWebActivity extends FragmentActivity {
}
