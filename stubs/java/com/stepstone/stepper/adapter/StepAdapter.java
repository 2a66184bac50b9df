// Stand-in for material-stepper's StepAdapter (the library is served by no registry).
package com.stepstone.stepper.adapter;

import androidx.viewpager.widget.PagerAdapter;

import com.stepstone.stepper.a;
import com.stepstone.stepper.viewmodel.StepViewModel;

/** The steps a StepperLayout shows: their pages and their titles. */
public interface StepAdapter {

    int getCount();

    /** The page of a step once it exists, else null. */
    a findFragment(int position);

    /** The title and button texts of a step. */
    StepViewModel getStep(int position);

    PagerAdapter getPagerAdapter();
}
