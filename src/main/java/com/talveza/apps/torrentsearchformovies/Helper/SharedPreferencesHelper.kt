/*
 * Stores strings and lists of MovieModel in the app's default SharedPreferences. saveArrayList
 * turns each model into its own Gson JSON string, then writes that list of strings as one JSON
 * array under prefId. The stored value is therefore JSON text whose elements are themselves JSON
 * strings, and getArrayList undoes both layers. Writes use apply, which updates the in-memory
 * values at once and saves to disk in the background.
 */
package com.talveza.apps.torrentsearchformovies.Helper

import android.content.Context
import android.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talveza.apps.torrentsearchformovies.Model.MovieModel

class SharedPreferencesHelper {

    internal object SharedPreferencesHelperMethods{

        fun AddValue(context: Context, key: String, value: String){
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

            val editor = sharedPreferences.edit()

            editor.putString(key, value)

            editor.apply()
        }

        fun GetValue(context: Context, key: String): String{
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

            // A missing key comes back as an empty string rather than null.
            return sharedPreferences.getString(key, "") ?: ""
        }

        fun saveArrayList(list: List<MovieModel>, context: Context, prefId: String){

            val array = ArrayList<String>()

            val gson = Gson()
            for (model in list){
                array.add(gson.toJson(model))
            }

            saveArray(array, context, prefId)
        }

        fun getArrayList(context: Context, prefId: String): List<MovieModel>{

            val list = ArrayList<MovieModel>()

            val gson = Gson()

            val array = getArray(context, prefId)

            for(model in array){
                // Each element is a JSON object string written by saveArrayList, parsed back into
                // a MovieModel.
                list.add(gson.fromJson(model, object : TypeToken<MovieModel>() {}.type))
            }

            return list
        }

        private fun saveArray(list: List<String>, context: Context, prefId: String){
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

            val editor = sharedPreferences.edit()

            editor.putString(prefId, Gson().toJson(list))

            editor.apply()
        }

        private fun getArray(context: Context, prefId: String): ArrayList<String>{
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

            val gson = Gson()

            val json = sharedPreferences.getString(prefId, null)

            val type = object : TypeToken<ArrayList<String>>() {}.type

            // A key that was never written yields an empty list, so getArrayList returns an empty
            // list instead of failing.
            return if(json == null){
                ArrayList()
            } else{
                gson.fromJson(json, type)
            }
        }
    }
}
