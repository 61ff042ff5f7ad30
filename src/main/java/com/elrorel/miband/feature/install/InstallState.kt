/*
 * InstallViewModel starts at Idle and ends in Done or Failed.
 */
package com.elrorel.miband.feature.install

enum class InstallState { Idle, Loading, Done, Failed }
