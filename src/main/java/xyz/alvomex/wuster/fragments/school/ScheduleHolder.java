/*
 * Is a static slot with no logic; it stays null until some code assigns the view model.
 */
package xyz.alvomex.wuster.fragments.school;

import viewmodel.MainViewModel;

/**
 * The timetable's view model, kept where code without the fragment can reach it.
 */
public class ScheduleHolder {
    public static MainViewModel viewModel;
}
