package com.example.telshow.view.activity;

/**
 * Guide screen started on OPPO devices; it shows the same page as LeadActivity.
 */
public class OppoLeadActivity extends LeadActivity {
}
