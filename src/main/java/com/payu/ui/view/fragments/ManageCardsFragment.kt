package com.payu.ui.view.fragments

/** The saved options opened from the vault's settings, listed as SavedOptionsFragment does. */
class ManageCardsFragment : SavedOptionsFragment()
