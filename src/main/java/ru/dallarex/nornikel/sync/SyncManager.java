/*
 * Runs Synchronization library groups one at a time and reports each outcome to ISyncListener
 * subscribers. startSync, addSync or auth fill syncQueue. syncNext takes the head as
 * currentSyncGroup and, two seconds later, sets credentials and calls Synchronization.execute.
 * Callbacks delivered to this registered listener then drive the run: onSynchronizationGroupEnd
 * drops the finished head and moves on, while errors, FAIL results and rejected authentication
 * stop the run and report failure. The constructor has to come first, because init configures the
 * connection and registers this instance with registerSyncronizationHandler.
 */
package ru.dallarex.nornikel.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.Const;
import ru.dallarex.nornikel.db.models.LogModel;
import ru.dallarex.nornikel.db.models.Login;
import ru.dallarex.nornikel.utils.Alerts;
import ru.dallarex.nornikel.utils.Utils;
import ru.cdc.optimum.ConnectionParameters;
import ru.cdc.optimum.PlatformVariables;
import ru.cdc.optimum.Synchronization;
import ru.cdc.optimum.auth.AuthenticationResult;
import ru.cdc.optimum.auth.Credentials;

public class SyncManager implements Synchronization.Listener
{
	private static final String TAG = SyncManager.class.getSimpleName();

	public static final String GROUP_AUTH = "Auth";
    public static final String GROUP_USERS = "User";
    public static final String GROUP_CONTENT = "Content";
	public static final String GROUP_TREE_LEVEL = "RequestTreeLevel";
	public static final String GROUP_FIRST = "FirstTasks";
	public static final String GROUP_TASK_LIST = "CommonTasks";
	public static final String GROUP_TASK_DETAILS = "TaskUpdate";
	public static final String GROUP_EXECUTION_RESPONSES = "ExecutionResponses";
	/**
	 * Both are cleared when a group starts, then set from the latest error or group result.
	 */
	private Synchronization.Error lastError;
	private Synchronization.Result lastResult;
	private Context context;
	private SQLiteDatabase db;

	private Set< ISyncListener > listeners = new HashSet<>();
	/**
	 * Its head is the group in progress; stopSync sets it to null, so readers check for null
	 * first.
	 */
	private LinkedList< String > syncQueue = new LinkedList<>();
	/**
	 * Holds syncQueue.peek() from the moment syncNext picks a group, and null after stopSync.
	 */
	private String currentSyncGroup;
	/**
	 * Volatile so reads from other threads see the latest value; true from syncNext until
	 * stopSync.
	 */
	private volatile boolean isStarted = false;


	/**
	 * init runs at once, so the library is configured and this listener registered before any sync
	 * can start.
	 */
	public SyncManager( Context context, SQLiteDatabase db )
	{
		this.context = context;
		this.db = db;

		init();
	}

	public boolean isStarted()
	{
		return isStarted;
	}

	public String getCurrentSyncGroup()
	{
		return currentSyncGroup;
	}

	public void addListener( ISyncListener listener )
	{
		this.listeners.add( listener );
	}

	public void removeListener( ISyncListener listener )
	{
		this.listeners.remove( listener );
	}

	/**
	 * Replaces the queue with the given groups and schedules the first; while a run is active it
	 * returns false and queues nothing.
	 */
	public boolean startSync( String... groups )
	{
		if ( this.isStarted )
		{
			Log.i( TAG, "Sync already started..." );
			return false;
		}

		this.syncQueue = new LinkedList<>( Arrays.asList( groups ) );

		syncNext();
		return true;
	}

	/**
	 * During a run the group waits at the tail; otherwise it starts a new run of its own.
	 */
	public void addSync( String group )
	{
		if ( !this.isStarted )
			startSync( group );
		else
			this.syncQueue.addLast( group );
	}

	/**
	 * The insert is skipped if the group is already anywhere in the queue, so repeated re-login
	 * attempts don't stack Auth entries.
	 */
	private void addSyncFirst( String group )
	{
		if ( !this.isStarted )
			startSync( group );
		else if ( !this.syncQueue.contains( group ) )
			this.syncQueue.addFirst( group );
	}

	/**
	 * Each update method stores one value as a named platform variable in db and commits it at
	 * once; numeric ids are stored as decimal text.
	 */
	public void updateUserId( long userId )
	{
		PlatformVariables.newInstance( db ).set( "@userId", "" + userId ).commit( db );
	}

	public void updateLogin( String loginMd5 )
	{
		PlatformVariables.newInstance( db ).set( "@login", "" + loginMd5 ).commit( db );
	}

	public void updateTaskVariables( String documentIds, String instructionIds  )
	{
		PlatformVariables.newInstance( db ).set( "@documentIds", documentIds ).commit( db );
		PlatformVariables.newInstance( db ).set( "@instructionIds", instructionIds ).commit( db );
	}

	public void updateTreeLevelId( long id )
	{
		PlatformVariables.newInstance( db ).set( "@treeLevelId", "" + id ).commit( db );
	}

	/**
	 * Pairs an empty login with the saved token. When the token is null or empty, this call leaves
	 * the library's credentials as they were.
	 */
	public void setCredentials()
	{
		String login = "";
		String token = App.getPrefs().getToken(); // ток может быть null

		if ( !Utils.isEmpty( token ) )
		{
			Credentials credential = new Credentials( login, token );
			Synchronization.setCredentials( credential );
		}
	}

	/**
	 * Sets login and password credentials for the Auth group, stores the login hash, then puts
	 * Auth at the head of the queue.
	 */
	public void auth()
	{
		Credentials credential = new Credentials( App.getPrefs().getLogin(), App.getPrefs().getPswd() );
		Synchronization.setCredentials( credential );
		updateLogin(  App.getPrefs().getLoginMD5() );
		addSyncFirst( GROUP_AUTH );
	}

	/**
	 * Clears the previous error and result, then writes a start log named after the current group,
	 * or auth.start for Auth.
	 */
	@Override
	public void onSynchronizationStart()
	{
		Log.i( TAG, "Sync started = " + currentSyncGroup );

		lastError = null;
		lastResult = null;

		if ( null != currentSyncGroup )
		{
			if (!currentSyncGroup.equals(GROUP_AUTH ))
				Utils.writeLog( "update." + currentSyncGroup + ".start", LogModel.LogType.WARN, "" );
			else
				Utils.writeLog( "auth.start", LogModel.LogType.WARN, "" );
		}
	}

	/**
	 * Logs the failure and shows an alert that depends on the error kind, then stops the run and
	 * notifies listeners with the error.
	 */
	@Override
	public void onSynchronizationError( @NonNull Synchronization.Error error )
	{
		Log.i( TAG, "Sync " + currentSyncGroup + " error: " + error.name() );

		if ( currentSyncGroup != null )
		{
			if (!currentSyncGroup.equals(GROUP_AUTH ))
				Utils.writeLog( "update." + currentSyncGroup + ".fail", LogModel.LogType.ERROR, error.toString() );
			else
				Utils.writeLog( "auth.fail", LogModel.LogType.ERROR, error.toString() );
		}

		switch ( error )
		{
			// AUTH_ERROR returns before stopSync and fireSyncEvent, so this call leaves the queue,
			// isStarted and lastError untouched.
			case AUTH_ERROR:
				return;

			// Tells a device without a network apart from a reachable network whose server failed.
			case NETWORK:
				if ( !Utils.isNetworkAvailable() )
					Alerts.showConnectionAlert();
				else
					Alerts.showServerAlert();
				break;

			case DATABASE:
			case SERVER:
				Alerts.showSyncFailedAlert();
				break;
		}

		lastError = error;
		// Captured before stopSync sets currentSyncGroup to null.
		String finishedGroup = currentSyncGroup;

		stopSync();

		fireSyncEvent( false, finishedGroup, error, null, null );
	}

	/**
	 * SUCCESS needs no action here. INVALID_CREDENTIALS during a non-Auth group triggers a
	 * re-login; every other case, including invalid credentials during Auth itself, stops the run
	 * and reports an auth failure with a null group.
	 */
	@Override
	public void onComplete( @NonNull AuthenticationResult authenticationResult )
	{
		AuthenticationResult.Code code = authenticationResult.getCode();
		Log.d( TAG, "Auth result: " + code.toString() );

		if ( code == AuthenticationResult.Code.SUCCESS )
		{
			return;
		}
		else if ( code == AuthenticationResult.Code.INVALID_CREDENTIALS )
		{
			// For example, if queue [CommonTasks] gets invalid credentials, auth() makes it [Auth,
			// CommonTasks] and syncNext runs Auth. When Auth ends, its head is removed and
			// CommonTasks runs again with the refreshed token.
			boolean tryReLogin = currentSyncGroup != null && !currentSyncGroup.equals( GROUP_AUTH );
			if ( tryReLogin )
			{
				//Try re-login
				auth();
				syncNext();
				return;
			}
		}

		stopSync();

		// getUserError may be null, and an empty message is logged in that case.
		String message = authenticationResult.getUserError() == null ? "" : authenticationResult.getUserError().message();
		Utils.writeLog( "auth.fail", LogModel.LogType.ERROR, message );
		fireSyncEvent( false, null, null, null, authenticationResult );
	}

	@Override
	public void onSynchronizationEnd( @NonNull Synchronization.Result result )
	{
	}

	/**
	 * Removes the finished head, then either stops on FAIL or continues. On success, syncNext runs
	 * before listeners are told, so currentSyncGroup already names the next group, or is null if
	 * the queue is empty.
	 */
	@Override
	public void onSynchronizationGroupEnd( @NonNull String groupName, @NonNull Synchronization.Result result )
	{
		Log.i( TAG, "Sync " + groupName + " result: " + result.toString() );
		String finishedGroup = groupName;

		if ( null != syncQueue && !syncQueue.isEmpty() )
			syncQueue.remove();

		// Logs are cleared and a success log written only for a SUCCESS result with a current
		// group recorded.
		if ( currentSyncGroup != null && result == Synchronization.Result.SUCCESS )
		{
			App.getDataManager().clearLogs();
			if (!currentSyncGroup.equals(GROUP_AUTH ))
				Utils.writeLog( "update." + currentSyncGroup + ".success", LogModel.LogType.WARN, "" );
			else
				Utils.writeLog( "auth.success", LogModel.LogType.WARN, "" );
		}

		lastResult = result;

		if ( result.equals( Synchronization.Result.FAIL ) )
		{
			stopSync();
			fireSyncEvent( false, finishedGroup, null, result, null );
		}
		else
		{
			// After Auth, the token is refreshed from the Login row, so setCredentials for the
			// next group uses it.
			if ( finishedGroup.equals( GROUP_AUTH ) )
				updateUserPrefs();

			syncNext();
			fireSyncEvent( true, finishedGroup, null, result, null );
		}
	}

	/**
	 * Any exception during setup is logged and swallowed; the manager is still constructed, and
	 * later steps of setup may not have run.
	 */
	private void init()
	{
		try
		{
			Synchronization.setApplicationContext( context );
			ConnectionParameters cp = Synchronization.getConnectionParameters();
			cp.setHostName( "sync-dev.example" );
			cp.setPortNumber( Const.PORT );
			cp.setReadTimeout( Const.TIMEOUT );

			cp.useSecureConnection( Const.USE_SECURE_CONNECTION );

			Synchronization.registerSyncronizationHandler( this );

			if ( App.getPrefs().isAuthorized() )
				updateUserId( App.getPrefs().getUserId() );
		}
		catch ( Exception e )
		{
			Log.e( TAG, "Failed to init Synchronization", e );
		}
	}

	private void syncNext()
	{
		if ( null == syncQueue || syncQueue.isEmpty() )
		{
			Log.i( TAG, "SyncQueue is empty." );
			stopSync();
			return;
		}

		this.isStarted = true;
		// Uses peek, not poll, so the group stays at the head until onSynchronizationGroupEnd
		// removes it.
		this.currentSyncGroup = syncQueue.peek();

		// start the sync of the current group after a delay
		Handler h = new Handler();
		// new Handler() binds to the calling thread's Looper. The Runnable reads currentSyncGroup
		// when it runs, two seconds later, not when it is posted.
		h.postDelayed( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Auth uses the login and password set by auth(); other groups switch to token
					// credentials first.
					if ( !currentSyncGroup.equals( GROUP_AUTH ) )
						setCredentials();

					Synchronization.execute( db, currentSyncGroup );
				}
				catch ( Exception e )
				{
					// An exception ends the whole run: an alert, a detailed log, stopSync, and a
					// failure event carrying the group captured before stopSync clears it.
					Alerts.showSyncFailedAlert();
					Utils.writeLog( "update." + currentSyncGroup + ".details", LogModel.LogType.ERROR, e.getMessage() );
					Log.e( TAG, "Failed to sync group = " + currentSyncGroup, e );
					String failedGroup = currentSyncGroup;
					stopSync();
					fireSyncEvent( false, failedGroup );
				}
			}
		}, 2000 );
	}

	/**
	 * Builds one event that all listeners share; nothing is built when there are none.
	 */
	private void fireSyncEvent( boolean successful, String finishedGroup, Synchronization.Error error, Synchronization.Result result, AuthenticationResult authResult )
	{
		if ( null == listeners || listeners.isEmpty() )
			return;

		SyncEvent event = new SyncEvent();
		event.syncGroup = finishedGroup;
		event.successful = successful;

		event.error = error;
		event.result = result;
		event.authenticationResult = authResult;

		for ( ISyncListener listener : listeners )
			listener.onSyncEvent( event );
	}

	private void fireSyncEvent( boolean successful, String finishedGroup )
	{
		fireSyncEvent( successful, finishedGroup, null, null, null );
	}

	/**
	 * Does nothing when there is no stored Login. Otherwise it saves the user id, the login and
	 * the session id as the token, and passes the id to App.getSyncManager().
	 */
	private void updateUserPrefs()
	{
		Login login = App.getDataManager().getLogin();
		if ( login == null )
			return;

		long userId = login.getUserId();
		App.getPrefs().setUserId( userId );
		App.getPrefs().setLoginMD5( login.getLogin() );
		App.getPrefs().setToken( login.getSessionId() );
		App.getSyncManager().updateUserId( userId );
	}

	/**
	 * Sets the queue to null rather than emptying it, and startSync builds a new list next time.
	 */
	private void stopSync()
	{
		this.currentSyncGroup = null;
		this.isStarted = false;
		this.syncQueue = null;
	}
}
