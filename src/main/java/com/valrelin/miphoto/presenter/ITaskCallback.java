/*
 * Callbacks through which the photo tasks deliver results on the UI thread. GetListTask,
 * DeletePojoTask, SavePojoNubeTask and UpdatePathFilterTask each call one of these methods, and
 * only when their result counts as success.
 */
package com.valrelin.miphoto.presenter;

import com.valrelin.miphoto.model.pojo.Photo;

import java.util.List;

public interface ITaskCallback {
    void onFinishGetListTask(List<Photo> photosList);

    void onFinishDeletePojoTask(String resultado);

    void onFinishSavePojoNubeTask(String resultado, Photo photo);

    void onFinishUpdatePathFilterTask(String resultado);
}
