/*
 * A desktop window that lets the user pick APK files, optionally re-signs them, and drives each
 * one through upload, server query, download, optional multi-channel packing and signing. Table
 * rows live in a static ApkInfo list that is loaded from the local database and shown by a
 * TableViewer. Callbacks from JiaGuControler and the upload managers update that list through
 * UpdateTaskStatus on the UI thread, and the database through UpdateTaskDatebase. Each stage's
 * callback starts the next stage, and a background thread refreshes the table once a second.
 * Createwindow runs the SWT event loop and returns 1 after an account switch and 0 otherwise.
 */
package com.qihoo.jiagu.window;

import com.qihoo.jiagu.AppConfig;
import com.qihoo.jiagu.UserInfo;
import com.qihoo.jiagu.controller.JiaGuControler;
import com.qihoo.jiagu.dao.ExecuteDbSqlCallback;
import com.qihoo.jiagu.db.ApkInfo;
import com.qihoo.jiagu.db.ApkInfoDao;
import com.qihoo.jiagu.db.ChannelApkUpload;
import com.qihoo.jiagu.db.ChannelInfo;
import com.qihoo.jiagu.db.DbMgr;
import com.qihoo.jiagu.db.Log;
import com.qihoo.jiagu.db.SignInfo;
import com.qihoo.jiagu.db.UploadInfo;
import com.qihoo.jiagu.db.UploadInfoDao;
import com.qihoo.jiagu.multipkg.BasemutiPkgCallback;
import com.qihoo.jiagu.net.NetManager;
import com.qihoo.jiagu.net.callback.BaseCallback;
import com.qihoo.jiagu.net.download.UploadManagerFactory;
import com.qihoo.jiagu.net.download.callback.BaseDownloadCallback;
import com.qihoo.jiagu.net.download.callback.BaseUploadCallback;
import com.qihoo.jiagu.net.download.manager.IUploadManager;
import com.qihoo.jiagu.net.exception.HttpException;
import com.qihoo.jiagu.net.http.RequestParams;
import com.qihoo.jiagu.net.http.ResponseInfo;
import com.qihoo.jiagu.net.parser.QueryEncryptParser;
import com.qihoo.jiagu.net.parser.UploadParser;
import com.qihoo.jiagu.sign.BaseSignCallback;
import com.qihoo.jiagu.sign.SignMgr;
import com.qihoo.jiagu.util.ApkUtil;
import com.qihoo.jiagu.util.DateUtil;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.LogUtils;
import com.qihoo.jiagu.util.MD5Util;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.RequestParamsUtil;
import com.qihoo.jiagu.util.StatusUtil;
import com.qihoo.jiagu.util.StatusUtil.STATUS;
import com.qihoo.jiagu.util.Util;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class MainWindow {

	/**
	 * Backing data for the table and shared with every task callback. It is static, so all
	 * MainWindow instances see the same rows. addList, removeList and SignCallback.onDiffSuccess
	 * lock on it, and it is cleared by InitListView and OnLogout.
	 */
	private static List<ApkInfo> list = new ArrayList<>();

	protected Shell shell;
	private TableViewer tableViewer;
	private Table m_table;
	private Display mDisplay; // 获取显示器
	// 列表右键菜单
	 MenuItem retryNode;
     /**
      * Context-menu items, created in CreateTableRMenu. The menu-detect listener in
      * ConstructListview enables or disables them each time the menu is about to show.
      */
     MenuItem deleteNode;
     MenuItem taskNode;
     MenuItem openApkPath;
     MenuItem openOutPath;


	/**
	 * Static controller that owns the per-task pipeline. Each task is keyed by its ApkInfo id,
	 * which is also the key every callback class below carries.
	 */
	private static JiaGuControler m_ctrl = new JiaGuControler();

	/**
	 * Created on first use and then reused for every later open. close() shuts them when the main
	 * loop ends.
	 */
	private LogWindow logWindow = null;
	private SettingWindow settingWindow = null;

	/**
	 * Background colour for the vertical toolbar, built with a null device.
	 */
	private Color greenColor = new Color(null, 19, 133, 181);

	/**
	 * Pixel layout constants. The table starts at border + toolbarWidth = 173 px from the left,
	 * and both the table and the toolbar stop border + statusHeight = 35 px above the bottom.
	 */
	private final static int border = 5;
	private final static int statusHeight = 30;
	private final static int toolbarWidth = 168;

	/**
	 * 0 for a normal exit and 1 once OnLogout has run. shellClosed reads it to skip the exit
	 * prompt, and Createwindow returns it to the caller.
	 */
	private int mainResult = 0;

	public static void main(String[] args) {

		MainWindow window = new MainWindow();
		window.Createwindow();
	}

	/**
	 * Widgets are built in a fixed order: toolbar, table, context menu, status bar. The menu must
	 * come after ConstructListview because it is attached to m_table. The method then blocks in
	 * the event loop until the shell is disposed.
	 */
	public int Createwindow() {
		ReportUtil.reportLog(1001, "1");
		mainResult = 0;

		mDisplay = Display.getDefault();
		shell = new Shell();
		shell.setSize(940, 680);
		shell.setMinimumSize(640, 480);
		shell.setText("360加固保-桌面助手");
		shell.setImage(SWTResourceManager.getImage("pic/logo.png"));
		shell.setLayout(new FormLayout());

		CreateToolbar();
		ConstructListview();
		CreateTableRMenu();
		CreateStatusbar();

		// Started before the shell opens. The thread polls shell.isDisposed itself, so it ends on
		// its own after the window goes away.
		new TimeChange().start();

		shell.open();
		shell.layout();

		// Centres the shell on the screen. For example, a 1920 px wide client area and a 940 px
		// shell give x = 960 - 470 = 490.
		shell.setLocation(Display.getCurrent().getClientArea().width / 2 - shell.getShell().getSize().x / 2,
				Display.getCurrent().getClientArea().height / 2 - shell.getSize().y / 2);

		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				// OnLogout sets mainResult to 1 before calling shell.close, so an account switch
				// closes without the quit prompt. Any other close asks first, and Cancel keeps the
				// window open.
				if (mainResult == 1) {
					// 重新登录
					e.doit = true;
				} else if (MsgBox.showWarnMsgOkCancel(shell, "系统提示", "确定要退出么") == SWT.OK) {
					e.doit = true;

				} else {
					e.doit = false;
				}
			}
		});

		// Standard SWT dispatch loop. It exits once OnLogout or a confirmed close disposes the
		// shell.
		while (!shell.isDisposed()) {
			if (!mDisplay.readAndDispatch()) {
				mDisplay.sleep();
			}
		}

		// Child windows are closed only after the loop ends, because they stay open while the main
		// shell is alive.
		close();

		return mainResult;

	}

	/**
	 * Status text is changed in memory by UpdateTaskStatus without refreshing the viewer. This
	 * thread makes those changes visible by posting a full refresh to the UI thread every 1000 ms.
	 */
	class TimeChange extends Thread {
		public void run() {
			while (true) {
				try {
					sleep(1000); // 延时

					// 窗口已关闭则退出线程
					if (shell.isDisposed()) {
						break;
					}

					// The refresh must run on the UI thread, so it is queued with asyncExec. Any
					// exception thrown by the refresh is ignored, which lets a late tick after
					// disposal pass quietly.
					shell.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							try {
								tableViewer.refresh(true);
							} catch (Exception e) {
							}
						}
					});
				} catch (InterruptedException ex) {
				}
			}
		}
	}

	/**
	 * Only windows that were actually created are closed. The feedback and about windows are not
	 * tracked here.
	 */
	private void close() {

		if (settingWindow != null) {
			settingWindow.close();
		}

		if (logWindow != null) {
			logWindow.close();
		}

	}

	/**
	 * Callable from worker threads because all list access happens inside asyncExec on the UI
	 * thread. It updates the first row whose non-empty id equals strTaskID, setting the text to
	 * the status string plus strStatus (for example a progress value or "(file.apk)") and the
	 * numeric status. If no row matches, nothing changes. It only touches memory;
	 * UpdateTaskDatebase persists.
	 */
	private void UpdateTaskStatus(String strTaskID, final StatusUtil.STATUS st, final String strStatus) {
		final String strTID = strTaskID;
		mDisplay.asyncExec(new Runnable() {
			@Override
			public void run() {
				LogUtils.d(strStatus);
				for (int i = 0; i < list.size(); i++) {
					final String id = list.get(i).getId();
					if (Util.isEmptyString(id)) {
						continue;
					}

					if (id.equals(strTID)) {
						list.get(i).setStatus(st.GetStatusString() + strStatus);
						list.get(i).setTaskstatus(st.GetStatusValue());
						break;
					}
				}
			}
		});
	}

	// 状态栏
	private void CreateStatusbar() {

		// Anchored to the bottom edge: top at 100% - 30 and bottom at 100% - 5, giving a 25 px bar
		// with 5 px side margins.
		Composite statusbar = new Composite(shell, SWT.BORDER);
		FormData fd_statusbar = new FormData();
		fd_statusbar.right = new FormAttachment(100, -border);
		fd_statusbar.top = new FormAttachment(100, -statusHeight);
		fd_statusbar.left = new FormAttachment(0, border);
		fd_statusbar.bottom = new FormAttachment(100, -border);
		statusbar.setLayoutData(fd_statusbar);
		// Two columns: the current account on the left and a right-aligned version label on the
		// right.
		statusbar.setLayout(new GridLayout(2, false));

		Label statusbarLabel = new Label(statusbar, SWT.NONE);
		GridData gd_statusbarLabel = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		gd_statusbarLabel.verticalAlignment = SWT.CENTER;
		statusbarLabel.setLayoutData(gd_statusbarLabel);
		statusbarLabel.setText("当前账号：" + UserInfo.getUsername());

		Label statusbarLabe2 = new Label(statusbar, SWT.NONE);
		GridData gd_statusbarLabe2 = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		gd_statusbarLabe2.verticalAlignment = SWT.CENTER;
		statusbarLabe2.setLayoutData(gd_statusbarLabe2);
		statusbarLabe2.setAlignment(SWT.RIGHT);
		statusbarLabe2.setText("版本号：0.9.0.0");

	}

	// ToolBar
	private void CreateToolbar() {

		// Each tool item uses a normal image and a hot image that is shown while the mouse hovers
		// over it.
		Image addImage = SWTResourceManager.getImage("pic/jiagu_app.png");
		Image addImage2 = SWTResourceManager.getImage("pic/jiagu_app_h.png");

		Image FreebackImage = SWTResourceManager.getImage("pic/feedback.png");
		Image FreebackImage2 = SWTResourceManager.getImage("pic/feedback_h.png");

		Image aboutImage = SWTResourceManager.getImage("pic/about.png");
		Image aboutImage2 = SWTResourceManager.getImage("pic/about_h.png");

		Image settingImage = SWTResourceManager.getImage("pic/config.png");
		Image settingImage2 = SWTResourceManager.getImage("pic/config_h.png");

		Image detailImage = SWTResourceManager.getImage("pic/task_detail.png");
		Image detailImage2 = SWTResourceManager.getImage("pic/task_detail_h.png");

		Image logoutImage = SWTResourceManager.getImage("pic/logout.png");
		Image logoutImage2 = SWTResourceManager.getImage("pic/logout_h.png");

		// The toolbar runs from the top margin down to just above the status bar, and from x = 5
		// to x = 168.
		FormData fd_toolbar = new FormData();
		fd_toolbar.bottom = new FormAttachment(100, -border - statusHeight);
		fd_toolbar.top = new FormAttachment(0, border);
		fd_toolbar.left = new FormAttachment(0, border);
		fd_toolbar.right = new FormAttachment(0, toolbarWidth);

		ToolBar toolBar = new ToolBar(shell, SWT.VERTICAL);
		toolBar.setBackground(greenColor);
		toolBar.setLayoutData(fd_toolbar);

		ToolItem addToolItem = new ToolItem(toolBar, SWT.PUSH | SWT.BORDER);
		addToolItem.setImage(addImage);
		addToolItem.setHotImage(addImage2);
		addToolItem.setToolTipText("添加待加固APK");
		addToolItem.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (shell.isDisposed()) {
					return;
				}

				// The file dialog is opened through asyncExec, so it appears after this selection
				// event has finished dispatching.
				shell.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						OpenSelectApkDialog();
					}
				});
			}

		});

		ToolItem logItem = new ToolItem(toolBar, SWT.PUSH | SWT.BORDER);
		logItem.setImage(detailImage);
		logItem.setHotImage(detailImage2);
		logItem.setToolTipText("任务详情");
		logItem.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				OpenLogWindow();
			}

		});

		ToolItem settingItem = new ToolItem(toolBar, SWT.PUSH | SWT.BORDER);
		settingItem.setImage(settingImage);
		settingItem.setHotImage(settingImage2);
		settingItem.setToolTipText("配置信息");
		settingItem.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				OpenSettingWindow();
			}

		});

		ToolItem logoutItem = new ToolItem(toolBar, SWT.PUSH | SWT.BORDER);
		logoutItem.setImage(logoutImage);
		logoutItem.setHotImage(logoutImage2);
		logoutItem.setToolTipText("切换账号");
		logoutItem.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				OnLogout();
			}

		});

		ToolItem freebackItem = new ToolItem(toolBar, SWT.PUSH | SWT.BORDER);
		freebackItem.setImage(FreebackImage);
		freebackItem.setHotImage(FreebackImage2);
		freebackItem.setToolTipText("反馈");
		freebackItem.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				showFeedbackWindow();
			}

		});

		ToolItem aboutItem = new ToolItem(toolBar, SWT.PUSH | SWT.BORDER);
		aboutItem.setImage(aboutImage);
		aboutItem.setHotImage(aboutImage2);
		aboutItem.setToolTipText("关于");
		aboutItem.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				showAboutWindow();

			}

		});
	}

	/**
	 * Unlike the log and setting windows, a new feedback window is created for each click.
	 */
	private void showFeedbackWindow() {
		ReportUtil.reportLog(1002, "4");
		FeedbackWindow feedbackWindow = new FeedbackWindow();
		feedbackWindow.setParent(shell);
		feedbackWindow.open();
	}

	/**
	 * The viewer's input is the static list itself, so adding to or removing from the list shows
	 * after the next refresh. The content and label providers turn each ApkInfo into the six
	 * columns.
	 */
	private void ConstructListview() {

		tableViewer = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);

		tableViewer.setContentProvider(new TableContentProvider());
		tableViewer.setLabelProvider(new TableLabelProvider());
		tableViewer.setInput(list);
		// Double-clicking a row opens the shared LogWindow for the first selected ApkInfo, the
		// same as the task-detail action.
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection iss = (IStructuredSelection) event.getSelection();
				ApkInfo p = (ApkInfo) iss.getFirstElement();
				if (logWindow == null) {
					logWindow = new LogWindow();
				}
				logWindow.setParent(shell);
				logWindow.setId(p.getId());
				logWindow.open();
			}
		});

		m_table = tableViewer.getTable();
		m_table.setLinesVisible(false);
		m_table.setHeaderVisible(true);

		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(100, -border - statusHeight);
		fd_table.right = new FormAttachment(100, -border);
		fd_table.top = new FormAttachment(0, border);
		fd_table.left = new FormAttachment(0, border + toolbarWidth);
		m_table.setLayoutData(fd_table);

		TableColumn newColumnTableColumn = new TableColumn(m_table, SWT.NONE);
		newColumnTableColumn.setWidth(140);
		newColumnTableColumn.setText("应用名称");
		// Each sortable column keeps its own asc flag inside its listener. The first click sorts
		// ascending and every later click flips the direction.
		newColumnTableColumn.addSelectionListener(new SelectionAdapter() {
			boolean asc = true;

			@Override
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(asc ? ListviewSort.NAME_ASC : ListviewSort.NAME_DESC);
				asc = !asc;
			}
		});

		TableColumn newColumnTableColumn_1 = new TableColumn(m_table, SWT.NONE);
		newColumnTableColumn_1.setWidth(140);
		newColumnTableColumn_1.setText("文件名");
		newColumnTableColumn_1.addSelectionListener(new SelectionAdapter() {
			boolean asc = true;

			@Override
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(asc ? ListviewSort.FILE_ASC : ListviewSort.FILE_DESC);
				asc = !asc;
			}
		});

		TableColumn newColumnTableColumn_2 = new TableColumn(m_table, SWT.NONE);
		newColumnTableColumn_2.setWidth(70);
		newColumnTableColumn_2.setText("版本");
		newColumnTableColumn_2.addSelectionListener(new SelectionAdapter() {
			boolean asc = true;

			@Override
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(asc ? ListviewSort.VERSION_ASC : ListviewSort.VERSION_DESC);
				asc = !asc;
			}
		});

		TableColumn newColumnTableColumn_3 = new TableColumn(m_table, SWT.NONE);
		newColumnTableColumn_3.setWidth(70);
		newColumnTableColumn_3.setText("应用大小");
		newColumnTableColumn_3.addSelectionListener(new SelectionAdapter() {
			boolean asc = true;

			@Override
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(asc ? ListviewSort.SIZE_ASC : ListviewSort.SIZE_DESC);
				asc = !asc;
			}
		});

		TableColumn newColumnTableColumn_4 = new TableColumn(m_table, SWT.NONE);
		newColumnTableColumn_4.setWidth(140);
		newColumnTableColumn_4.setText("提交日期");
		newColumnTableColumn_4.addSelectionListener(new SelectionAdapter() {
			boolean asc = true;

			@Override
			public void widgetSelected(SelectionEvent e) {

				tableViewer.setSorter(asc ? ListviewSort.DATE_ASC : ListviewSort.DATE_DESC);
				asc = !asc;
			}
		});

		// The status column has no sort listener.
		TableColumn newColumnTableColumn_5 = new TableColumn(m_table, SWT.NONE);
		newColumnTableColumn_5.setWidth(180);

		newColumnTableColumn_5.setText("状态");
		
		// 右键菜单弹出时根据选中项设置菜单项是否可用
				m_table.addMenuDetectListener(new MenuDetectListener() {
					@Override
					public void menuDetected(MenuDetectEvent e) {

						// Menu rules: with nothing selected every item is disabled. With one row,
						// all items are enabled except retry, which needs a failed status. With
						// several rows only delete stays enabled, because the other actions read a
						// single selection index.
						int array[] = m_table.getSelectionIndices();
						if (array.length < 1) {
							retryNode.setEnabled(false);
							deleteNode.setEnabled(false);
							taskNode.setEnabled(false);
							openApkPath.setEnabled(false);
							openOutPath.setEnabled(false);
						} else if (array.length == 1) {
							final ApkInfo p = (ApkInfo) m_table.getItem(array[0]).getData();
							if (StatusUtil.IsFailStatus(p.getTaskstatus())) {
								retryNode.setEnabled(true);
							} else {
								retryNode.setEnabled(false);
							}
							deleteNode.setEnabled(true);
							taskNode.setEnabled(true);
							openApkPath.setEnabled(true);
							openOutPath.setEnabled(true);
						} else {
							retryNode.setEnabled(false);
							deleteNode.setEnabled(true);
							taskNode.setEnabled(false);
							openApkPath.setEnabled(false);
							openOutPath.setEnabled(false);
						}

					}

				});
		
		// The table is filled from the database as soon as its columns exist.
		InitListView();
	}

	private void RefreshListviewer() {
		tableViewer.refresh(true);
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles single quotes so a value can sit inside a quoted SQL literal; for example a'b
		// becomes a''b. Null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Rebuilds the list from scratch. Because of the inner join, only APKs that have an uploadInfo
	 * row appear, and only those that belong to the logged-in user.
	 */
	private void InitListView() {
		list.clear();

		// 查询当前账号下面所有apk的信息和提交的信息
		String strSQL = "select A.TID, FileName, FilePath, FileSize, Version, FileMD5, Package, Status, U.Date, signMD5, apkinfo, taskSteps "
				+ "from apkInfo A inner join uploadInfo U on A.TID = U.TID where A.Lname = '" + escapeSql(UserInfo.getUsername()) + "'";
		// The callback reads every row into the list. The returned value is not used here.
		DbMgr.getInstance().getDaoMaster().rawQuery(strSQL, new ExecuteDbSqlCallback() {
			@Override
			public Object queryCallback(ResultSet rs) {
				try {
					while (rs.next()) {
						ApkInfo p = new ApkInfo();
						// Column 1 is A.TID and column 9 is U.Date. Both are read by position
						// because their names are table-qualified in the select.
						p.setId(rs.getString(1));
						p.setFileName(rs.getString("FileName"));
						p.setFilePath(rs.getString("FilePath"));
						p.setFileSize(rs.getString("FileSize"));
						p.setVersion(rs.getString("Version"));
						p.setFileMD5(rs.getString("FileMD5"));
						p.setFilePackage(rs.getString("Package"));
						int nStatus = rs.getInt("Status");
						// The stored status goes through StatusUtil.UpdateInitStatus before it
						// sets both the numeric status and its display text.
						nStatus = StatusUtil.UpdateInitStatus(nStatus);
						p.setTaskstatus(nStatus);
						p.setStatus(StatusUtil.GetStatusString(nStatus));
						p.setFileDate(rs.getString(9));
						p.setSignMD5(rs.getString("signMD5"));
						p.setApkInfoKey(rs.getString("apkinfo"));
						p.setTaskSteps(rs.getInt("taskSteps"));
						list.add(p);
					}

				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				return 0;
			}
		});

		RefreshListviewer();
	}

	// 创建右键菜单
	private void CreateTableRMenu() {

		// The menu is owned by the table and is attached with setMenu once all items exist.
		Menu menu = new Menu(m_table);

		retryNode = new MenuItem(menu, SWT.PUSH);
		retryNode.setText("重试");

		retryNode.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				OnRetryTask();
			}
		});

		deleteNode = new MenuItem(menu, SWT.PUSH);
		deleteNode.setText("删除");

		deleteNode.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				OnDeleteTask();
			}
		});

		taskNode = new MenuItem(menu, SWT.PUSH);
		taskNode.setText("任务详情");

		taskNode.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				OpenLogWindow();
			}
		});

		openApkPath = new MenuItem(menu, SWT.PUSH);
		openApkPath.setText("打开源文件路径");

		openApkPath.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Uses the first selected row. The menu rules allow this item only when exactly
				// one row is selected. It opens the folder that contains the source APK.
				int nIndex = m_table.getSelectionIndex();
				if (nIndex < 0) {
					MsgBox.showWarnMsgOk(shell, "系统提示", "请先选择一条记录");
					return;
				}
				ApkInfo p = (ApkInfo) m_table.getItem(nIndex).getData();
				File file = new File(p.getFilePath());
				if (!FileUtil.openFileDirectory(file.getParent())) {
					MsgBox.showWarnMsgOk(shell, "系统提示", "文件路径不存在，请重试");
				}

			}
		});


		openOutPath = new MenuItem(menu, SWT.PUSH);
		openOutPath.setText("打开输出路径");

		openOutPath.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				int nIndex = m_table.getSelectionIndex();
				if (nIndex < 0) {
					MsgBox.showWarnMsgOk(shell, "系统提示", "请先选择一条记录");
					return;
				}
				
				// The output folder is one per user, not per task, so the selected row only has to
				// exist.
				if (!FileUtil.openFileDirectory(UserInfo.getOutputPath())) {
					MsgBox.showWarnMsgOk(shell, "系统提示", "输出路径不存在，请重试");
				}

			}
		});

		m_table.setMenu(menu);

	}


	// 重试
	private void OnRetryTask() {
		// Retrying runs createTask again on the same ApkInfo. That recomputes the step flags,
		// registers new callbacks and starts the upload again.
		int nIndex = m_table.getSelectionIndex();
		if (nIndex < 0) {
			MsgBox.showWarnMsgOk(shell, "系统提示", "请先选择一条记录");
			return;
		}

		final ApkInfo p = (ApkInfo) m_table.getItem(nIndex).getData();
		createTask(p);
	}

	/**
	 * The user is asked for confirmation only when some controller task is neither finished nor
	 * failed. Task ids that have no row in the list are skipped.
	 */
	private void OnLogout() {
		ReportUtil.reportLog(1002, "3");
		boolean bFinish = true;
		final Set<String> arrTask = m_ctrl.GetAllJiaguId();
		for (String id : arrTask) {
			ApkInfo pInfo = getApkInfoByID(id);
			if (pInfo == null) {
				continue;
			}
			int index = pInfo.getTaskstatus();
			if (!StatusUtil.IsFinishStatus(index) && !StatusUtil.IsFailStatus(index)) {
				bFinish = false;
				break;
			}
		}
		if (!bFinish) {
			if (MsgBox.showWarnMsgOkCancel(shell, "系统提示", "切换用户会停止正在运行的任务，确定要切换么？") == SWT.CANCEL) {
				return;
			}
		}

		// Turning off auto-login and setting mainResult to 1 makes shellClosed skip its prompt and
		// makes Createwindow return 1 to its caller.
		String strSQL = "update config set autologin = 0";
		DbMgr.getInstance().getDaoSession().getConfigDao().rawUpdate(strSQL);
		mainResult = 1;

		// Clears the shared rows and controller tasks so that a following window, which shares the
		// static fields, starts without the old account's tasks.
		list.clear();

		m_ctrl.RemoveAll();

		// 通知下线
		NetManager.doLogout();

		// 关闭
		shell.close();
		// shell.close fires shellClosed. dispose then ends the event loop in Createwindow.
		shell.dispose();
	}

	/**
	 * Each selected task is removed from the controller and from the list. Its rows are then
	 * deleted from four tables in one statement per table.
	 */
	private void OnDeleteTask() {
		int array[] = m_table.getSelectionIndices();
		if (array.length < 1) {
			MsgBox.showWarnMsgOk(shell, "系统提示", "请先选择一条记录");
			return;
		}

		if (MsgBox.showWarnMsgOkCancel(shell, "系统提示", "您确定要删除么") == SWT.CANCEL) {
			return;
		}

		ArrayList<String> ids = new ArrayList<String>();

		// The table is refreshed only after this loop, so every index from getSelectionIndices
		// still points at the same item while rows are being taken out of the list.
		for (int index : array) {
			final ApkInfo p = (ApkInfo) m_table.getItem(index).getData();
			String id = p.getId();
			ids.add(escapeSql(id));
			m_ctrl.Remove(id);
			removeList(p);
		}

		RefreshListviewer();

		// Turns the id list into an SQL IN set. For example, [a, b] becomes ('a','b') through the
		// three replaces "[" to "('", "]" to "')" and ", " to "','".
		String subSql = ids.toString().replace("[", "('").replace("]", "')").replace(", ", "','");
		String sqlString = "delete from logInfo where TID in " + subSql;
		DbMgr.getInstance().getDaoSession().getLogDao().rawUpdate(sqlString);
		sqlString = "delete from uploadInfo where TID in " + subSql;
		DbMgr.getInstance().getDaoSession().getUploadInfoDao().rawUpdate(sqlString);
		sqlString = "delete from mulapk where apkId in " + subSql;
		DbMgr.getInstance().getDaoSession().getMulApkDao().rawUpdate(sqlString);
		sqlString = "delete from apkInfo where TID in " + subSql;
		DbMgr.getInstance().getDaoSession().getApkInfoDao().rawUpdate(sqlString);

	}

	private void showAboutWindow() {
		AboutWindow about = new AboutWindow();
		about.setParent(shell);
		about.open();
	}

	/**
	 * Same result as double-clicking a row, but it reads the selection index and warns when
	 * nothing is selected.
	 */
	private void OpenLogWindow() {
		ReportUtil.reportLog(1002, "2");
		int nIndex = m_table.getSelectionIndex();
		if (nIndex < 0) {
			MsgBox.showWarnMsgOk(shell, "系统提示", "请先选择一条记录");
			return;
		}
		final ApkInfo p = (ApkInfo) m_table.getItem(nIndex).getData();
		if (logWindow == null) {
			logWindow = new LogWindow();
		}
		logWindow.setParent(shell);
		logWindow.setId(p.getId());
		logWindow.open();
	}

	private void OpenSettingWindow() {
		ReportUtil.reportLog(1002, "1");
		if (settingWindow == null) {
			settingWindow = new SettingWindow();
		}
		settingWindow.setParent(shell);
		// Passes an empty signature MD5. CheckSign instead passes the APK's own signature MD5 when
		// no configured signature matches.
		settingWindow.SetCurApkSignMD5("");
		settingWindow.open();
	}

	// 打开选择apk文件的窗口
	private void OpenSelectApkDialog() {
		ReportUtil.reportLog(1002, "0");
		// SWT.MULTI allows several APKs at once. open() returns null on cancel. Otherwise each
		// chosen name is joined with the filter path to build a full path.
		FileDialog fileDialog = new FileDialog(shell, SWT.MULTI);

		fileDialog.setFilterExtensions(new String[] { "*.apk", "*.apk" });

		fileDialog.setText("添加应用");

		String saveLocation = fileDialog.open(); // 选中的apk文件绝对路径

		if (saveLocation == null) {
			return;
		}

		for (String fileName : fileDialog.getFileNames()) {
			saveLocation = new File(fileDialog.getFilterPath(), fileName).getAbsolutePath();

			if (!ApkUtil.isValidApk(saveLocation)) {
				MsgBox.showErrMsgOk(shell, "系统提示", "对不起，您上传的apk应用格式有误，请使用正规的apk包");
				continue;
			}
			// The limit is 800 × 1024 × 1024 = 838,860,800 bytes. A larger file is reported and
			// skipped, and the other files are still processed.
			if (ApkUtil.getApkSize(saveLocation) > 800l * 1024 * 1024) {
				MsgBox.showErrMsgOk(shell, "系统提示", "对不起，您上传的apk大小超出限制，目前只支持800M以下的应用");
				continue;
			}

			// A missing output folder ends the whole batch with return, not just the current file.
			File file = new File(UserInfo.getOutputPath());
			if (!file.exists()) {
				MsgBox.showErrMsgOk(shell, "系统提示", "输出路径不存在，请重试");
				return;
			}

			ApkInfo curApkInfo = ApkUtil.getApkInfo(saveLocation);

			// 重复任务校验
			if (IsRepeatTast(curApkInfo.getId())) {
				MsgBox.showErrMsgOk(shell, "系统提示", "任务已存在");
				continue;
			}

			// CheckSign either starts the task or hands it to the asynchronous signer. Its result
			// only decides whether to move on early, and the loop continues either way.
			if (!CheckSign(saveLocation, curApkInfo)) {
				continue;
			}
		}

	}

	/**
	 * An id is a repeat when both the uploadInfo and apkInfo tables hold it, or when any row in
	 * the in-memory list has it. An id found in only one table and not in the list is not a
	 * repeat.
	 */
	private boolean IsRepeatTast(String id) {
		List<UploadInfo> uploadList = DbMgr.getInstance().getDaoSession().getUploadInfoDao().queryBuilder()
				.where(UploadInfoDao.Properties.Id.eq(id)).list();
		if (uploadList.size() > 0) {
			List<ApkInfo> apkList = DbMgr.getInstance().getDaoSession().getApkInfoDao().queryBuilder()
					.where(ApkInfoDao.Properties.Id.eq(id)).list();
			if (apkList.size() > 0) {
				return true;
			}
		}

		for (ApkInfo info : list) {
			if (info.getId().equals(id)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Unsigned and debug-signed APKs are first re-signed in place with the default signature, and
	 * the task is created in the signer's onSuccess; this branch always returns false. APKs with a
	 * release signature are stored, listed and started at once, after a warning when no configured
	 * signature matches; that path returns true.
	 */
	private boolean CheckSign(final String apkPath, final ApkInfo curApkInfo) {
		boolean bIsNonSign = curApkInfo.getSignType() == ApkInfo.SIGN_TYPE.UNSIGN;
		boolean bIsDebugSign = curApkInfo.getSignType() == ApkInfo.SIGN_TYPE.DEBUG_SIGN;

		// 未签名或debug签名的apk，先用默认签名重新签名，签名成功后再创建加固任务
		if (bIsNonSign || bIsDebugSign) {

			// Logged under the id computed from the original file, before any signing changes it.
			UpdateLogDatebase(curApkInfo.getId(), StatusUtil.STATUS.SIGN_CHECK_NOSIGN, "");

			if (UserInfo.getArrSignInfos().size() < 1) {
				String msg = "";
				if (bIsNonSign) {
					msg = "没有签名的apk加固后将无法使用。请配置签名信息，我们会自动为您的apk签名";
				} else {
					msg = "使用debug签名的apk加固后将无法使用。请配置签名信息，我们会自动为您的apk签名";
				}

				if (SWT.OK != MsgBox.showWarnMsgOkCancel(shell, "系统提示", msg)) {
					return false;
				}

				OpenSettingWindow();
			}

			// Checked again because the setting window opened just above may have added a
			// signature.
			if (UserInfo.getArrSignInfos().size() > 0) {

				if (bIsDebugSign) {
					// A debug signature is erased before re-signing. Unsigned files go straight to
					// signing.
					ApkUtil.eraseApkSign(apkPath);
				}

				final SignInfo defaultSign = UserInfo.getDefaultSignInfo();
				if(defaultSign == null) {
					return false;
				}
				// apkPath is passed for all three path arguments, and the last argument is true.
				SignMgr.getInstance().AddSign(curApkInfo.getId(),
						apkPath, apkPath, apkPath, defaultSign, true,
						new BaseSignCallback() {

							@Override
							public void onStart(String taskId) {
								// The row is added on the UI thread when signing starts. The same
								// ApkInfo object later gets its new id in onSuccess, so the row
								// follows that change.
								mDisplay.asyncExec(new Runnable() {
									@Override
									public void run() {
										// 先添加到列表
										addList(curApkInfo);
										RefreshListviewer();
										m_table.deselectAll();
										m_table.select(list.size() - 1);
										RefreshListviewer();
									}
								});
							}

							@Override
							public void onSuccess(String taskId, String msg) {

								// Signing changed the file's bytes, so its MD5 is recomputed. The
								// id is rebuilt as MD5 plus username; for example, MD5 "ab12…" and
								// user "user1" give "ab12…user1". The row is then stored under
								// that id.
								String md5 = MD5Util.generateFileMD5(apkPath);
								curApkInfo.setId(md5 + UserInfo.getUsername());
								curApkInfo.setFileMD5(md5);
								curApkInfo.setSignMD5(defaultSign.getKeystoreMD5());

								DbMgr.getInstance().getDaoSession().getApkInfoDao().insertOrReplace(curApkInfo);

								// 签名完成，记录日志后创建加固任务
								UpdateLogDatebase(curApkInfo.getId(), StatusUtil.STATUS.SIGN_CHECK_AUTO, "");
								
								if (UserInfo.getSignFlag() == 1) {
									// 8: 签名步骤
									curApkInfo.setTaskSteps(curApkInfo.getTaskSteps() | 8);
								}
								createTask(curApkInfo);

							}

							@Override
							public void onFailure(String taskId, String msg) {
								// 删除增加的列表
								removeList(curApkInfo);

							}

							@Override
							public void onDiffSuccess(String taskId, String msg, String msg1) {
							}

							@Override
							public void onDiffFailure(String taskId, String msg) {							
							}
						});

			}

			return false;
		}

		// 正式签名，检查签名配置中是否有匹配的签名
		SignInfo signInfo = UserInfo.getCurSignByMD5(curApkInfo.getSignMD5());
		if (signInfo == null) {

			int nReturn = MsgBox.showWarnMsgOkCancel(shell, "系统提示",
					"签名配置中未找到此APK使用的签名。为了能在加固后完成自动签名，建议您重新配置签名");

			if (nReturn == SWT.OK) {
				if (settingWindow == null) {
					settingWindow = new SettingWindow();
				}
				settingWindow.setParent(shell);
				settingWindow.SetCurApkSignMD5(curApkInfo.getSignMD5());
				settingWindow.open();
			}

		}

		// Persisted, listed and selected as the last row before the pipeline starts, so the first
		// status callbacks find the row.
		DbMgr.getInstance().getDaoSession().getApkInfoDao().insertOrReplace(curApkInfo);
		// 先添加到列表
		addList(curApkInfo);

		RefreshListviewer();
		m_table.deselectAll();
		m_table.select(list.size() - 1);
		RefreshListviewer();
		
		createTask(curApkInfo);

		return true;
	}

	/**
	 * Locks the same list that SignCallback.onDiffSuccess locks while it searches.
	 */
	private void addList(final ApkInfo info) {
		synchronized(list) {
			list.add(info);
		}
	}

	private void removeList(final ApkInfo info) {
		synchronized(list) {
			list.remove(info);
		}
	}

	/**
	 * Sets the step bitmask: 4 for multi-channel packing when the pkg flag is 1, and 8 for signing
	 * when the sign flag is 1 and a configured signature matches. For example, both conditions
	 * true give 12. The task is then created, and every callback is registered before Upload
	 * starts the chain.
	 */
	private void createTask(final ApkInfo curApkInfo) {

		final String id = curApkInfo.getId();

		int taskSteps = 0;
        if(UserInfo.getPkgFlag() == 1) {
        	// 4: 多渠道打包步骤
        	taskSteps |= 4;
        }
        
        if(UserInfo.getSignFlag() == 1 && UserInfo.getCurSignByMD5(curApkInfo.getSignMD5()) != null) {
        	// 8: 签名步骤
        	taskSteps |= 8;
        }
        
		curApkInfo.setTaskSteps(taskSteps);
		m_ctrl.CreateJiaGuTask(curApkInfo);

		if (UserInfo.getSignFlag() == 1) {
			SignInfo signInfo = UserInfo.getCurSignByMD5(curApkInfo.getSignMD5());
			// With signing turned on but no matching signature, this is only logged. GetSignFlag
			// then returns false, so the chain ends without a signing step.
			if (signInfo == null) {
				UpdateLogDatebase(id, StatusUtil.STATUS.SIGN_CHECK_NOMATCH, "");
			} else {
				m_ctrl.InitSignParam(id, signInfo, false);
			}
		}
		

		m_ctrl.SetUploadCallback(id, new UploadCallback(id));
		m_ctrl.SetQueryCallback(id, new QueryCallback(id));
		m_ctrl.SetDownloadCallback(id, new DownloadCallback(id));

		m_ctrl.SetMutiPkgCallback(id, new MutiPkgCallback(id));
		m_ctrl.SetSignCallback(id, new SignCallback(id));
		m_ctrl.Upload(id);		
	}

	/**
	 * Receives one event per channel package. taskId is that package's mulapk id, and jiaguTaskId
	 * is the parent task that the table row shows.
	 */
	private class MutiPkgCallback extends BasemutiPkgCallback {

		private String jiaguTaskId;

		public MutiPkgCallback(String jiaguTaskId) {
			this.jiaguTaskId = jiaguTaskId;
		}

		@Override
		public void onSuccess(String taskId, String filename) {
			UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.PACK_SUCCESS, "(" + filename + ")");
			UpdateLogDatebase(jiaguTaskId, StatusUtil.STATUS.PACK_SUCCESS, "(" + filename + ")");

			// With signing, this package is marked PACK_SUCCESS and the parent status is worked
			// out from all its packages. The package is then sent to signing straight away,
			// whatever the parent result is.
			if (GetSignFlag(jiaguTaskId)) {
				// 先更新单个任务
				String strSQL = "update mulapk set status = " + STATUS.PACK_SUCCESS.GetStatusValue()
						+  " where id = '" + escapeSql(taskId) + "'";
				DbMgr.getInstance().getDaoSession().getMulApkDao().rawUpdate(strSQL);

				// 再更新大任务
				int nSuccess = IsMulapkFinishSuccess(jiaguTaskId);
				if (nSuccess > 0) {
					UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.SIGN_START, "");
					UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.PACK_SUCCESS, "");
					UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.SIGN_START, "");
				} else if (nSuccess < 0) {
					UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.PACK_FAIL, "");
					UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.PACK_FAIL, "");
				}	

				m_ctrl.Sign(jiaguTaskId, taskId);

			} else {
				// 先更新单个任务
				String strSQL = "update mulapk set status = " + STATUS.FINISH_MULAPK_SUCCESS.GetStatusValue()
						+  " where id = '" + escapeSql(taskId) + "'";
				DbMgr.getInstance().getDaoSession().getMulApkDao().rawUpdate(strSQL);

				// 再更新大任务
				int nSuccess = IsMulapkFinishSuccess(jiaguTaskId);
				if (nSuccess > 0) {
					UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.FINISH_MULAPK_SUCCESS, "");
					UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.FINISH_MULAPK_SUCCESS, UserInfo.getOutputPath());
				} else if (nSuccess < 0) {
					UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.FINISH_MULAPK_FAIL, "");
					UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.FINISH_MULAPK_FAIL, UserInfo.getOutputPath());
				}	
				
			}
		}

		/**
		 * One failed package marks the parent PACK_FAIL on screen and in the log together with the
		 * file name and message. Only that package's mulapk row is set to failed.
		 */
		@Override
		public void onFailure(String taskId, String filename, String msg) {
			UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.PACK_FAIL, "(" + filename + ")");
			UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.PACK_FAIL, "(" + filename + ")" + msg);

			// 更新单个任务
			String strSQL = "update mulapk set status = " + STATUS.PACK_FAIL.GetStatusValue() + " where id = '"
					+ escapeSql(taskId) + "'";
			DbMgr.getInstance().getDaoSession().getMulApkDao().rawUpdate(strSQL);

		}

	}

	/**
	 * Receives signing events for either a single downloaded APK or one channel package. msg
	 * carries the file path, and its file name is shown in the status.
	 */
	private class SignCallback implements BaseSignCallback {

		private String jiaguTaskId;

		public SignCallback(String jiaguTaskId) {
			this.jiaguTaskId = jiaguTaskId;
		}

		@Override
		public void onStart(String taskId) {
		}

		@Override
		public void onSuccess(String taskId, String msg) {

			String filename = new File(msg).getName();
			UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.SIGN_SUCCESS, "(" + filename + ")");
			UpdateLogDatebase(jiaguTaskId, StatusUtil.STATUS.SIGN_SUCCESS, "(" + filename + ")");

			// 更新单个任务
			String strSQL = "update mulapk set status = " + STATUS.FINISH_SIGN_SUCCESS.GetStatusValue()
					+  " where id = '" + escapeSql(taskId) + "'";
			DbMgr.getInstance().getDaoSession().getMulApkDao().rawUpdate(strSQL);
			// When multi-channel packing is off there is only one signed output, so the parent
			// finishes without waiting on the mulapk aggregate.
			int nSuccess = IsSignapkFinishSuccess(jiaguTaskId);
			if (nSuccess > 0 || UserInfo.getPkgFlag() != 1) {
				UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.FINISH_SIGN_SUCCESS, "");
				UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.FINISH_SIGN_SUCCESS,
						UserInfo.getOutputPath());
			} else if (nSuccess < 0) {
				UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.FINISH_SIGN_FAIL, "");
				UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.FINISH_SIGN_FAIL,
						UserInfo.getOutputPath());
			}			
		}

		@Override
		public void onFailure(String taskId, String msg) {

			String filename = new File(msg).getName();
			UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.SIGN_FAIL, "(" + filename + ")");
			UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.SIGN_FAIL, "(" + filename + ")");

			// 更新单个任务
			String strSQL = "update mulapk set status = " + STATUS.SIGN_FAIL.GetStatusValue() + " where id = '"
					+ escapeSql(taskId) + "'";
			DbMgr.getInstance().getDaoSession().getMulApkDao().rawUpdate(strSQL);
		}

		/**
		 * After a channel package is built, this records a ChannelApkUpload row with status
		 * PACK_UPLOAD_START and starts a background upload. When it finishes, UploadApkCallback
		 * deletes that row again.
		 */
		@Override
		public void onDiffSuccess(final String taskId, String filePath, String msg) {
			// 渠道包成功后 后台发起上传 上传过程中要记录一条数据 状态是渠道包上传状态
			final String fileMD5 = MD5Util.generateFileMD5(filePath);

			final String SignFileMD5 = MD5Util.generateFileMD5(msg);
			// taskId 末尾32位是渠道id
			String channelid = taskId.substring(taskId.length() - 32);
			String apkinfokey = "";
			// Searched under the list lock. If no row matches, the key stays empty.
			synchronized (list) {
				for (ApkInfo pApkInfo : list) {
					if (pApkInfo.getId().equals(jiaguTaskId)) {
						apkinfokey = pApkInfo.getApkInfoKey();
						break;
					}
				}
			}

			ChannelInfo pChannelInfo = UserInfo.getCurChannelByID(channelid);

			ChannelApkUpload pApkUpload = new ChannelApkUpload();
			pApkUpload.setId(taskId);
			pApkUpload.setName(filePath);
			pApkUpload.setFileMD5(fileMD5);
			pApkUpload.setStatus(STATUS.PACK_UPLOAD_START.GetStatusValue());

			pApkUpload.setApkId(jiaguTaskId);
			pApkUpload.setKey(apkinfokey);
			pApkUpload.setSignMD5(SignFileMD5);
			if (pChannelInfo != null) {
				pApkUpload.setChannelKey(pChannelInfo.getChannelKey());
				pApkUpload.setChannelName(pChannelInfo.getChannelName());
				pApkUpload.setChannelValue(pChannelInfo.getChannelValue());
			} else {
				pApkUpload.setChannelKey("single");
				pApkUpload.setChannelName("single");
				pApkUpload.setChannelValue("single");
			}

			pApkUpload.setDate(DateUtil.getCurTime());
			pApkUpload.setUrl("");
			pApkUpload.setCurSize(0);
			DbMgr.getInstance().getDaoSession().getChannelApkDao().insertOrReplace(pApkUpload);

			// 渠道包后台上传
			RequestParams params = RequestParamsUtil.getRequestParams();
			try {
				params.addBodyParameter("k", pApkUpload.getKey());
				params.addBodyParameter("m", pApkUpload.getSignMD5());
				params.addBodyParameter("md", pApkUpload.getFileMD5());
				params.addBodyParameter("pn", pApkUpload.getChannelName());
				params.addBodyParameter("pv", pApkUpload.getChannelValue());
				params.addBodyParameter("s", pApkUpload.getChannelKey());
				params.addBodyParameter("d", "1");

			} catch (Exception e) {
				e.printStackTrace();
			}

			File uploadFile = new File(filePath);
			params.addBodyParameter("file", uploadFile);

			// Uploads on a separate ALONE_EXECUTOR manager. The callback is given taskId, the same
			// value set as the row id, so that it can delete that row.
			IUploadManager aloneUploadManager = UploadManagerFactory
					.getUploadManager(UploadManagerFactory.UM_TYPE.ALONE_EXECUTOR);
			aloneUploadManager.startUpload(AppConfig.serverUrl("http://upload.example/api/upload/diff"), params, "file", filePath,
					new UploadApkCallback(taskId));
        }

		@Override
		public void onDiffFailure(String taskId, String msg) {
		}

	}

	// 渠道包后台上传
	private class UploadApkCallback implements BaseUploadCallback {

		private String apkInfoKey;

		public UploadApkCallback(String apkInfoKey) {
			this.apkInfoKey = apkInfoKey;
		}

		@Override
		public void onLoading(String taskId, long total, long current, boolean isUploading) {

		}

		@Override
		public void onStart(String taskId) {
			ReportUtil.reportLog(1004, "11");
		}

		@Override
		public void onFailure(String taskId, int errorCode, String msg) {
			DbMgr.getInstance().getDaoSession().getChannelApkDao().deleteByKey(apkInfoKey);
			ReportUtil.reportLog(1004, "13");
		}

		@Override
		public void onCancelled(String taskId) {
		}

		@Override
		public void onSuccess(String taskId, String queryTaskId, UploadParser parser) {
			DbMgr.getInstance().getDaoSession().getChannelApkDao().deleteByKey(apkInfoKey);	
			ReportUtil.reportLog(1004, "12");

		}

	}

	/**
	 * First step of the task chain. Progress and results go to the parent row, and a successful
	 * upload moves the task on to Query.
	 */
	private class UploadCallback implements BaseUploadCallback {

		private String jiaguTaskId;

		public UploadCallback(String jiaguTaskId) {
			this.jiaguTaskId = jiaguTaskId;
		}

		@Override
		public void onLoading(String taskId, long total, long current, boolean isUploading) {
			LogUtils.d("上传 total " + total + " current " + current);
			// Truncating percentage; for example, 512 of 2048 bytes gives 0.25 × 100 = 25.
			int progress = (int) (current * 1.0 / total * 100.00);
			UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.UPLOAD_ONLOADING, "" + progress);
		}

		@Override
		public void onFailure(String taskId, int errorCode, String msg) {
			ReportUtil.reportLog(1004, "2");
			UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.UPLOAD_FAIL, "");
			UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.UPLOAD_FAIL, msg);

		}

		@Override
		public void onStart(String taskId) {
			ReportUtil.reportLog(1004, "0");
			UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.UPLOAD_START, "");
			UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.UPLOAD_START, "");
		}

		@Override
		public void onCancelled(String taskId) {
		}

		@Override
		public void onSuccess(String taskId, String queryTaskId, UploadParser parser) {
			UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.UPLOAD_SUCCESS, "");
			UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.UPLOAD_SUCCESS, parser.errorMsg);

			ReportUtil.reportLog(1004, "1");

			// Moves to the next stage; QueryCallback then takes over for this task.
			m_ctrl.Query(jiaguTaskId);

		}

	}

	/**
	 * Handles the server query. onFinish moves on to Download, and onError stops the chain with
	 * QUERY_ONERROR and the error message.
	 */
	private class QueryCallback extends BaseCallback<QueryEncryptParser> {

		private String jiaguTaskId;

		public QueryCallback(String jiaguTaskId) {
			super(new QueryEncryptParser());
			this.jiaguTaskId = jiaguTaskId;
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
		}

		@Override
		public void onStart() {
			super.onStart();
			ReportUtil.reportLog(1004, "3");
			UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.QUERY_START, "");
			UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.QUERY_START, "");
		}

		@Override
		public void onFinish(QueryEncryptParser parser) {
			LogUtils.d("查询 onError " + parser.errorMsg);

			UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.QUERY_FINISH, "");
			UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.QUERY_FINISH, "");
			ReportUtil.reportLog(1004, "4");
			m_ctrl.Download(jiaguTaskId);
		}

		@Override
		public void onError(int errorCode, String msg) {
			LogUtils.d("查询 onError " + msg);

			ReportUtil.reportLog(1004, "5");

			UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.QUERY_ONERROR, "");
			UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.QUERY_ONERROR, msg);

		}
	}

	/**
	 * The last stage before the optional steps. onSuccess picks exactly one follow-up:
	 * multi-channel packing first, otherwise signing, otherwise finishing.
	 */
	private class DownloadCallback extends BaseDownloadCallback {

		private String jiaguTaskId;

		public DownloadCallback(String jiaguTaskId) {
			this.jiaguTaskId = jiaguTaskId;
		}

		@Override
		public void onStart(String taskId) {
			super.onStart(taskId);
			ReportUtil.reportLog(1004, "8");
			UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.DOWNLOAD_START, "");
			UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.DOWNLOAD_START, "");
		}

		@Override
		public void onCancelled(String taskId) {
			super.onCancelled(taskId);
		}

		@Override
		public void onLoading(String taskId, long total, long current, boolean isUploading) {
			// Same truncating percentage as the upload progress; 0 while the server gives no length.
			int progress = total > 0 ? (int) (current * 1.0 / total * 100.00) : 0;
			LogUtils.d(StatusUtil.STATUS.DOWNLOAD_ONLOADING.GetStatusString() + progress);

			UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.DOWNLOAD_ONLOADING, "" + progress);

		}

		@Override
		public void onFailure(String taskId, HttpException error, String msg) {
			ReportUtil.reportLog(1004, "10");
			UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.DOWNLOAD_FAIL, "");
			UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.DOWNLOAD_FAIL, error.getExceptionCode() + " " + msg);

		}

		/**
		 * The file is already there. Its path is recorded as the status text, and no next step is
		 * started from here.
		 */
		@Override
		public void onExist(String taskId, File file) {
			UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.DOWNLOAD_EXIT, file.getAbsolutePath());
			UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.DOWNLOAD_EXIT, file.getAbsolutePath());
		}

		@Override
		public void onSuccess(String taskId, ResponseInfo<File> responseInfo) {
			ReportUtil.reportLog(1004, "9");
			UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.DOWNLOAD_SUCCESS, "");
			UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.DOWNLOAD_SUCCESS, "");
			
            // Packing takes priority. When signing is also enabled, it happens per package inside
            // MutiPkgCallback and not here.
            if(UserInfo.getPkgFlag() == 1) {
            	UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.PACK_START, "");
        		//多渠道
        		m_ctrl.MultiPkg(jiaguTaskId);
            } else if (GetSignFlag(jiaguTaskId)) {
            	// 开启签名
    			UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.SIGN_START, "");
    			// A single APK is signed with jiaguTaskId passed for both ids, so SignCallback
    			// updates the parent task directly.
    			m_ctrl.Sign(jiaguTaskId, jiaguTaskId);
            } else {
    			UpdateTaskStatus(jiaguTaskId, StatusUtil.STATUS.FINISH_JIAGU_SUCCESS, "");
    			UpdateTaskDatebase(jiaguTaskId, StatusUtil.STATUS.FINISH_JIAGU_SUCCESS, UserInfo.getOutputPath());
            	
            }
			
		}

	}

	/**
	 * Replaces the task's single uploadInfo row with the new status and current time, and also
	 * appends a log row. That time is what InitListView shows as the submit date.
	 */
	private void UpdateTaskDatebase(String jiaguTaskId, STATUS st, String msg) {

		DbMgr.getInstance().getDaoSession().getUploadInfoDao()
				.insertOrReplace(new UploadInfo(jiaguTaskId, DateUtil.getCurTime(), st.GetStatusValue(), "", 0, ""));
		DbMgr.getInstance().getDaoSession().getLogDao().insertWithoutSettingPk(
				new Log(0, jiaguTaskId, DateUtil.getCurTime(), st.GetStatusString() + " " + msg, 0));
	}

	/**
	 * Appends a log line only. The stored uploadInfo status stays the same, which is why it is
	 * used for sign checks and per-package events.
	 */
	private void UpdateLogDatebase(String jiaguTaskId, STATUS st, String msg) {
		DbMgr.getInstance().getDaoSession().getLogDao().insertWithoutSettingPk(
				new Log(0, jiaguTaskId, DateUtil.getCurTime(), st.GetStatusString() + " " + msg, 0));
	}

	// 判断多渠道包是否成功
	private int IsMulapkFinishSuccess(String apkId) {
		// The lowest status among the parent's channel packages stands for the whole group. The
		// starting value is always overwritten by the query result, and with no rows or a SQL
		// error the result is 0.
		Integer nStatusMul = STATUS.PACK_START.GetStatusValue();
		String strSQL = "select min(status) from mulapk where apkId = '" + escapeSql(apkId) + "'";
		nStatusMul = (Integer) DbMgr.getInstance().getDaoMaster().rawQuery(strSQL, new ExecuteDbSqlCallback() {

			@Override
			public Object queryCallback(ResultSet rs) {
				try {
					if(rs != null && rs.next()) {
						return rs.getInt(1);
					}
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				return 0;
			}

		});

		if (nStatusMul == StatusUtil.STATUS.PACK_FAIL.GetStatusValue()) {
			return -1;
		} else if (nStatusMul >= StatusUtil.STATUS.PACK_SUCCESS.GetStatusValue()) {
			return 1;
		}
		
		return 0;
	}

	// 判断签名包是否成功
	private int IsSignapkFinishSuccess(String apkId) {
		// Same lowest-status test as IsMulapkFinishSuccess, but measured against the signing
		// statuses.
		Integer nStatusMul = STATUS.SIGN_START.GetStatusValue();
		String strSQL = "select min(status) from mulapk where apkId = '" + escapeSql(apkId) + "'";
		nStatusMul = (Integer) DbMgr.getInstance().getDaoMaster().rawQuery(strSQL, new ExecuteDbSqlCallback() {

			@Override
			public Object queryCallback(ResultSet rs) {
				try {
					if(rs != null && rs.next()) {
						return rs.getInt(1);
					}
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				return 0;
			}

		});
		
		if (nStatusMul == StatusUtil.STATUS.SIGN_FAIL.GetStatusValue()) {
			return -1;
		} else if (nStatusMul >= StatusUtil.STATUS.SIGN_SUCCESS.GetStatusValue()) {
			return 1;
		}
		return 0;		
	}
	
	/**
	 * True only when signing is turned on, the task has a row in the list, and that row's
	 * signature MD5 matches a configured signature.
	 */
	private boolean GetSignFlag(String jiaguTaskId) {
		boolean bSign = UserInfo.getSignFlag() == 1;
		if(bSign)
		{
			ApkInfo pInfo = getApkInfoByID(jiaguTaskId);
			if(pInfo == null) {
				bSign = false;
			} else {
				SignInfo sInfo =  UserInfo.getCurSignByMD5(pInfo.getSignMD5());
				if(sInfo == null) {
					bSign = false;
				}
			}
		}
		return bSign;
	}

	/**
	 * Linear search that returns the first row with this id, or null when no row has it.
	 */
	private ApkInfo getApkInfoByID(String id) {
		for (ApkInfo pInfo : list) {
			if (pInfo.getId().equals(id)) {
				return pInfo;
			}
		}
		return null;
	}

}
