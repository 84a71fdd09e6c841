package net.priralia.android.ui;

/**
 * What a Button hands its listeners when it is tapped.
 */
public class ActionEvent
{
}
