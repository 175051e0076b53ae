/*
 * Checks the server for a newer cashier build, downloads it with DownloadManager and hands it to
 * the system package installer. onCreate binds the views and calls checkForUpdates, which makes
 * sure WRITE_EXTERNAL_STORAGE is held before requestUpdateInfo posts the current version. An
 * outdated reply stores the APK name and download path in fields and shows the Update Now button.
 * Its click runs startDownload, which enqueues the download and registers
 * downloadCompleteReceiver; the receiver checks the download's status and calls installUpdate,
 * whose result arrives in onActivityResult. Each setLayout method sets the whole screen for one
 * stage: the animation, the status text, which result views are visible and the cancel button's
 * label.
 */
package com.veldevel.royalbingo.royalcashier;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.veldevel.royalbingo.royalcashier.api.APIService;
import com.veldevel.royalbingo.royalcashier.api.NetworkHandler;
import com.veldevel.royalbingo.royalcashier.model.api.request.UpdateRequest;
import com.veldevel.royalbingo.royalcashier.model.api.response.UpdateResponse;
import com.veldevel.royalbingo.royalcashier.utility.Helper;
import com.veldevel.royalbingo.royalcashier.utility.PermissionManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UpdaterActivity extends AppCompatActivity {
    /**
     * Request code for the installer launched by installUpdate; onActivityResult reacts only to
     * this code.
     */
    final static int REQUEST_CODE_INSTALL_UPDATE = 1;
    /**
     * Built in the constructor with this activity, before onCreate runs. checkForUpdates sets its
     * callback, and onRequestPermissionsResult forwards results to it.
     */
    private PermissionManager permissionManager;

    /**
     * Set only by setLayoutSuccessfullyUpdated; while it is true, Back calls finish() directly
     * instead of the default handling.
     */
    private boolean mFinishActivity = false;

    private LottieAnimationView mLottieAnimationView;
    private Button mButtonUpdateNow, mButtonUpdateCancel;
    private TextView mTextUpdateStatus, mTextResultTitle, mTextResultDesc, mTextDownloadSize;
    private Retrofit retrofit;
    /**
     * File name (the codename plus ".apk") inside the public Downloads folder. requestUpdateInfo
     * sets it from an outdated reply, and startDownload and installUpdate read it.
     */
    private String updateApkName;

    /**
     * Id returned by DownloadManager.enqueue; the receiver ignores completion broadcasts for any
     * other download.
     */
    private long downloadId;
    /**
     * Download URL of the new APK, taken from the same outdated reply as updateApkName.
     */
    private String apkPath;

    public UpdaterActivity() {
        permissionManager = new PermissionManager(UpdaterActivity.this);
    }

    private void setupBindings() {
        mLottieAnimationView = findViewById(R.id.lottieAnimationView3);
        mButtonUpdateNow = findViewById(R.id.buttonUpdateNow);
        mButtonUpdateCancel = findViewById(R.id.buttonUpdateCancel);
        mTextUpdateStatus = findViewById(R.id.textUpdateStatus);
        mTextResultTitle = findViewById(R.id.textResultTitle);
        mTextResultDesc = findViewById(R.id.textResultDesc);
        mTextDownloadSize = findViewById(R.id.textDownloadSize);

        // Update Now starts the download. Only setLayoutOutdated makes this button visible, and it
        // runs after requestUpdateInfo has set updateApkName and apkPath, so startDownload has
        // both values.
        mButtonUpdateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLayoutUpdating();
                startDownload();
            }
        });
    }

    /**
     * Loading state shown while requestUpdateInfo runs; it hides every result view and the Update
     * Now button.
     */
    private void setLayoutSearchingUpdate() {
        // Begin/continue current animation
        mLottieAnimationView.cancelAnimation();
        // Every setLayout method cancels the current animation before loading a new asset. The two
        // loading states repeat their animation without end, while the result states play theirs
        // once.
        mLottieAnimationView.setAnimation("circle_loading.json");
        mLottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
        mLottieAnimationView.playAnimation();

        mTextUpdateStatus.setText("Procurando atualizações...");
        mTextResultTitle.setVisibility(View.INVISIBLE);
        mTextResultDesc.setVisibility(View.INVISIBLE);
        mTextDownloadSize.setVisibility(View.INVISIBLE);
        mButtonUpdateNow.setVisibility(View.INVISIBLE);
        mButtonUpdateCancel.setText(getString(R.string.sure_you_want_to_cash_fund_cancel));
    }

    /**
     * Same visuals as the searching state but with a downloading message; shown from the Update
     * Now click until the download completes.
     */
    private void setLayoutUpdating() {
        // Begin/continue current animation
        mLottieAnimationView.cancelAnimation();
        mLottieAnimationView.setAnimation("circle_loading.json");
        mLottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
        mLottieAnimationView.playAnimation();

        mTextUpdateStatus.setText("Baixando atualização...");
        mTextResultTitle.setVisibility(View.INVISIBLE);
        mTextResultDesc.setVisibility(View.INVISIBLE);
        mTextDownloadSize.setVisibility(View.INVISIBLE);
        mButtonUpdateNow.setVisibility(View.INVISIBLE);
        mButtonUpdateCancel.setText(getString(R.string.sure_you_want_to_cash_fund_cancel));
    }

    /**
     * Shows the version as "v" followed by the version string, so "2.1" reads "v2.1", and appends
     * the size string to the app_update_size label.
     */
    private void setLayoutOutdated(final String version, final String size) {
        // Begin/continue current animation
        mLottieAnimationView.cancelAnimation();
        mLottieAnimationView.setAnimation("error-warning-alert.json");
        mLottieAnimationView.setRepeatCount(0);
        mLottieAnimationView.playAnimation();

        mTextUpdateStatus.setText(getText(R.string.app_is_outdated));
        mTextResultTitle.setVisibility(View.VISIBLE);
        mTextResultDesc.setVisibility(View.VISIBLE);
        mTextDownloadSize.setVisibility(View.VISIBLE);
        mButtonUpdateNow.setVisibility(View.VISIBLE);
        mTextResultTitle.setText("v" + version);
        mTextResultDesc.setText("disponível para baixar");
        mTextDownloadSize.setText(getString(R.string.app_update_size) + size);
        mButtonUpdateCancel.setText(getString(R.string.back));
    }

    /**
     * Final success state: it replaces the cancel button's click handler with finish() and sets
     * mFinishActivity, so Back closes the screen as well.
     */
    private void setLayoutSuccessfullyUpdated() {
        // Begin/continue current animation
        mLottieAnimationView.cancelAnimation();
        mLottieAnimationView.setAnimation("done.json");
        mLottieAnimationView.setRepeatCount(0);
        mLottieAnimationView.playAnimation();

        mTextUpdateStatus.setText("Atualização instalada com sucesso!");
        mTextResultTitle.setVisibility(View.INVISIBLE);
        mTextResultDesc.setVisibility(View.INVISIBLE);
        mTextDownloadSize.setVisibility(View.INVISIBLE);
        mButtonUpdateNow.setVisibility(View.INVISIBLE);
        mButtonUpdateCancel.setText("Fechar");
        mButtonUpdateCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFinishActivity = true;
    }

    /**
     * Every failure path uses it: a destination outside Downloads, a download that did not
     * succeed, and an installer result other than RESULT_OK.
     */
    public void setLayoutFailedToUpdate() {
        mLottieAnimationView.cancelAnimation();
        // Mudar para animação de erro
        mLottieAnimationView.setAnimation("error_cancelled.json");  // Certifique-se de ter essa animação na pasta assets
        mLottieAnimationView.setRepeatCount(0);
        mLottieAnimationView.playAnimation();

        // Atualizar mensagens
        mTextUpdateStatus.setText("Não foi possível instalar a atualização!");
        mTextResultTitle.setVisibility(View.INVISIBLE);
        mTextResultDesc.setVisibility(View.INVISIBLE);
        mTextDownloadSize.setVisibility(View.INVISIBLE);
        mButtonUpdateNow.setVisibility(View.INVISIBLE);
        mButtonUpdateCancel.setText(getString(R.string.back));
    }

    /**
     * Shown when the server reports that the installed version is current; nothing further happens
     * on this screen.
     */
    private void setLayoutUpToDate() {
        // Begin/continue current animation
        mLottieAnimationView.cancelAnimation();
        mLottieAnimationView.setAnimation("done.json");
        mLottieAnimationView.setRepeatCount(0);
        mLottieAnimationView.playAnimation();

        // Passes a resource id, which TextView resolves to its string.
        mTextUpdateStatus.setText(R.string.app_is_updated);
        mTextResultTitle.setVisibility(View.INVISIBLE);
        mTextResultDesc.setVisibility(View.INVISIBLE);
        mTextDownloadSize.setVisibility(View.INVISIBLE);
        mButtonUpdateNow.setVisibility(View.INVISIBLE);
        mButtonUpdateCancel.setText(getString(R.string.back));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updater);

        // Initialize Retrofit
        retrofit = NetworkHandler.getRetrofit();

        // Setup view bindings
        setupBindings();

        // Start checking for updates
        checkForUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Um download ainda em andamento não tem mais tela para instalar
        try {
            // The receiver is registered only once startDownload runs, and it unregisters itself
            // when its download completes, so it may not be registered here. Android then throws
            // IllegalArgumentException, which is ignored.
            unregisterReceiver(downloadCompleteReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        if (mFinishActivity)
            finish();
        else
            super.onBackPressed();
    }

    /**
     * Posts the app type "cashier" and the installed version from Helper.getVersion; results reach
     * the UI only through the callback. A status other than 0, a non-2xx code or a network failure
     * shows a toast and leaves the searching layout on screen.
     */
    private void requestUpdateInfo() {
        String version = Helper.getVersion(this);
        Gson gson = new Gson();
        APIService apiService = retrofit.create(APIService.class);
        UpdateRequest requestEntity = new UpdateRequest("cashier", version);
        String body = gson.toJson(requestEntity);
        apiService.update(RequestBody.create(MediaType.parse("application/json"), body)).enqueue(new Callback<UpdateResponse>() {
            @Override
            public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                if (response.isSuccessful()) {
                    UpdateResponse updateResponse = response.body();
                    // Status 0 is the only reply that changes the layout.
                    if (updateResponse.getStatus() == 0) {
                        if (updateResponse.isOutdated()) {
                            // É necessário baixar o novo apk
                            updateApkName = updateResponse.getData().getCodename() + ".apk";
                            apkPath = updateResponse.getData().getPath();
                            setLayoutOutdated(updateResponse.getData().getVersion(), updateResponse.getData().getSizeString());
                        } else {
                            setLayoutUpToDate();
                        }
                    } else {
                        Toast.makeText(UpdaterActivity.this, "API returned status = " + updateResponse.getStatus(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Tratar o erro de resposta
                    Toast.makeText(UpdaterActivity.this, String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UpdateResponse> call, Throwable t) {
                // Tratar falha na chamada
                Toast.makeText(UpdaterActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the destination as Downloads/updateApkName and shows the failure layout for any name
     * whose canonical path leaves that folder. It then deletes any existing file with that name,
     * enqueues apkPath with DownloadManager, keeps the returned id in downloadId and registers
     * downloadCompleteReceiver for ACTION_DOWNLOAD_COMPLETE.
     */
    private void startDownload() {
        // Definindo o caminho de salvamento do arquivo
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File apkFile = new File(downloadsDir, updateApkName);
        if (!isInsideDirectory(downloadsDir, apkFile)) {
            setLayoutFailedToUpdate();
            return;
        }

        // Configurando a solicitação de download
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkPath));
        // The destination matches the apkFile path checked above and the path installUpdate reads.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, updateApkName);

        // Um APK antigo com o mesmo nome faria o download ser salvo com outro nome
        apkFile.delete();

        // Iniciar o download
        downloadId = downloadManager.enqueue(request);

        // Registrar o BroadcastReceiver para detectar a conclusão do download
        registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and appends a separator to
     * the base so that a sibling folder sharing its prefix does not match. Example: with base
     * /x/Download, "app.apk" resolves to /x/Download/app.apk and passes; "../app.apk" resolves to
     * /x/app.apk and fails; /x/Downloads2/app.apk fails because it does not start with
     * "/x/Download/". An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Completion broadcasts can arrive for other downloads, so it first matches the id (-1 when
     * the extra is missing) and only then unregisters itself. It then queries DownloadManager for
     * that id: a missing row or a status other than STATUS_SUCCESSFUL shows the failure layout,
     * and otherwise installation starts.
     */
    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadedId != downloadId)
                return;

            // Unregistered before the status check, so no later broadcast reaches it again.
            context.unregisterReceiver(this);
            // Um download que falhou ou foi cancelado não tem o que instalar
            try (Cursor cursor = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(downloadId))) {
                if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
                    setLayoutFailedToUpdate();
                    return;
                }
            }
            // Quando o download for concluído, atualizar o campo que diz para atualizar
            mTextUpdateStatus.setText("Instalando atualização...");
            installUpdate();
        }
    };

    /**
     * Opens the downloaded file with the system installer through ACTION_INSTALL_PACKAGE and asks
     * for a result, so onActivityResult can show success or failure.
     */
    private void installUpdate() {
        // Definindo o caminho do arquivo APK
        File updateFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), updateApkName);

        // Obtendo o URI usando o FileProvider
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and above the file is shared as a content URI. FileProvider needs a
            // provider declared under the package name plus ".provider"; without one,
            // getUriForFile throws IllegalArgumentException.
            apkUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", updateFile);
        } else {
            // Below API 24 a plain file URI is used.
            apkUri = Uri.fromFile(updateFile);
        }

        // Criando a intenção para instalar o APK
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE)
                .setDataAndType(apkUri, "application/vnd.android.package-archive");

        // Garantir que o resultado da instalação seja enviado ao onActivityResult
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);

        // Garantir que a URI de conteúdo seja acessível (necessário para Android 7.0+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces the intent's flags rather than adding to them; none are set before
            // this point.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Iniciar a atividade para instalar o APK
        startActivityForResult(intent, REQUEST_CODE_INSTALL_UPDATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes get only the superclass handling.
        if (requestCode == REQUEST_CODE_INSTALL_UPDATE) {
            // Any result other than RESULT_OK, including a cancelled installer, shows the failure
            // layout.
            if (resultCode == RESULT_OK) {
                // Atualização instalada com sucesso
                setLayoutSuccessfullyUpdated();
            } else {
                // Falha na instalação ou cancelamento pelo usuário
                setLayoutFailedToUpdate();

            }
        }
    }

    /**
     * Shows the searching layout, then calls requestUpdateInfo right away if
     * WRITE_EXTERNAL_STORAGE is already held, or later through the callback once it is granted.
     */
    private void checkForUpdates() {
        setLayoutSearchingUpdate();

        // The callback is set before the permission request so that a grant is routed here; a
        // denial does nothing and leaves the searching layout on screen.
        permissionManager.setCallback(new PermissionManager.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                // Only a grant for this request code starts the update check.
                if (requestCode == PermissionManager.REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
                    // Permission granted, proceed with check for updates
                    requestUpdateInfo();
                }
            }

            @Override
            public void onPermissionDenied(int requestCode) {
            }
        });

        if (permissionManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Permission already granted, proceed with check for updates
            requestUpdateInfo();
        } else {
            // Permission not granted, request it
            permissionManager.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionManager.REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to permissionManager, which holds the callback set in
        // checkForUpdates.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute expects. It
     * goes through onBackPressed, so the mFinishActivity rule applies.
     */
    public void buttonBackEvent(View view) {
        onBackPressed();
    }

    /**
     * Plays the done animation once; unlike the Update Now listener, it starts no download.
     */
    public void buttonUpdateEvent(View view) {
        // Begin/continue current animation
        mLottieAnimationView.cancelAnimation();
        mLottieAnimationView.setAnimation("done.json");
        mLottieAnimationView.playAnimation();
        mLottieAnimationView.setRepeatCount(0);
    }
}
