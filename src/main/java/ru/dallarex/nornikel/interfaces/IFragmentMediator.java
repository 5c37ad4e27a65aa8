/*
 * Declares what a host offers for managing a stack of NikelFragment screens: pushing, clearing
 * before a push, replacing the front entry, popping and reading the stack.
 */
package ru.dallarex.nornikel.interfaces;

import ru.dallarex.nornikel.fragments.NikelFragment;

public interface IFragmentMediator
{
	void fragmentPush( NikelFragment fragment );
	void fragmentClearAndPush( NikelFragment fragment );
	void fragmentSubClearAndPush( NikelFragment fragment );
    NikelFragment fragmentReplaceFront( NikelFragment fragment );
	NikelFragment fragmentPop();
	NikelFragment getCurrentFragment();
	int getStackSize();
}
