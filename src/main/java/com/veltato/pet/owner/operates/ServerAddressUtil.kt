/*
 * Builds the full address of each server endpoint and web page by appending a fixed path to a base
 * host. The API host and the web host are read from the JVM system properties pet.api.host and
 * pet.web.host on every access, and built-in constants are used when a property is unset. Every
 * address is a getter or a function rather than a stored value, so a property changed at runtime
 * affects every address built afterwards. All members live in a companion object, so addresses are
 * read as ServerAddressUtil.loginUrl with no instance.
 */
package com.veltato.pet.owner.operates

class ServerAddressUtil {
    /**
     * Holds every member, so everything is read through the class name, and the class itself keeps
     * no state.
     */
    companion object {
        /**
         * Calls System.getProperty on each read, so a value set for pet.api.host after start-up is
         * honoured, and mDevUrl is returned when the property is absent. Every path below begins
         * with a slash, so a host ending in a slash yields a doubled slash: host H/ gives
         * H//login.api.
         */
        private val hostName: String
            get() = System.getProperty("pet.api.host", mDevUrl)
        /**
         * Base for the web pages only, privacyUrl and problemUrl, read the same way from
         * pet.web.host with mDevWebUrl as fallback.
         */
        private val webHostName: String
            get() = System.getProperty("pet.web.host", mDevWebUrl)

        /**
         * With pet.api.host set to H, this yields H/pet/map.api, and the string is rebuilt on
         * every read.
         */
        val mapPetUrl: String
            get() = "$hostName/pet/map.api"

        val loginUrl: String
            get() = "$hostName/login.api"

        val userInfoUrl: String
            get() = "$hostName/my/info.api"

        val mainPetUrl: String
            get() = "$hostName/pet/getMainPet.api"

        val weatherUrl: String
            get() = "$hostName/weather/query.api"

        val petListUrl: String
            get() = "$hostName/pet/listChange.api"

        val homePetListUrl: String
            get() = "$hostName/pet/listDevice.api"

        val setMainPetUrl: String
            get() = "$hostName/pet/setMainPet.api"

        val petDetailUrl: String
            get() = "$hostName/pet/detail.api"

        val userInfoDetail: String
            get() = "$hostName/my/infoDetail.api"

        val fenceListUrl: String
            get() = "$hostName/fence/page.api"

        val addFenceUrl: String
            get() = "$hostName/fence/add.api"

        val editFenceUrl: String
            get() = "$hostName/fence/edit.api"

        val fenceDetailUrl: String
            get() = "$hostName/fence/detail.api"

        val fenceEnableUrl: String
            get() = "$hostName/fence/enable.api"

        val deleteFenceUrl: String
            get() = "$hostName/fence/delete.api"

        val trackDetailUrl: String
            get() = "$hostName/location/getLocationPet.api"

        val modiPasswordUrl: String
            get() = "$hostName/my/updatePassword.api"

        val addPetUrl: String
            get() = "$hostName/pet/add.api"

        val addTagUrl: String
            get() = "$hostName/marker/createMarker.api"

        val tagUrl: String
            get() = "$hostName/marker/queryList.api"

        val deleteTagUrl: String
            get() = "$hostName/marker/delMarker.api"

        val editTagUrl: String
            get() = "$hostName/marker/editMarker.api"

        val editUserUrl: String
            get() = "$hostName/my/updateInfo.api"

        val uploadUrl: String
            get() = "$hostName/file/upload.api"

        val petTrackUrl: String
            get() = "$hostName/location/queryTracks"

        val petSpeciesUrl: String
            get() = "$hostName/pet/getPetSpecies.api"

        val petBreedUrl: String
            get() = "$hostName/pet/getBreedByPetId.api"

        /**
         * The function and property forms behave alike here: each call rebuilds the string from
         * the current host, so the choice changes only the call syntax.
         */
        fun saveFindPetUrl(): String {
            return "$hostName/seek/add.api"
        }

        val warningUrl: String
            get() = "$hostName/warning/page.api"

        val readAllUrl: String
            get() = "$hostName/warning/readAll.api"

        val readUrl: String
            get() = "$hostName/warning/read.api"

        fun unbindDeviceUrl(): String {
            return "$hostName/pet/addUnbindApply.api"
        }

        val unReadCountUrl: String
            get() = "$hostName/message/unreadCount.api"

        fun forgetPwdUrl(): String {
            return "$hostName/my/forgetPassword.api"
        }

        fun changePhoneUrl(): String {
            return "$hostName/my/updatePhone.api"
        }

        fun sendverifyCodeUrl(): String {
            return "$hostName/verifyCode/send.api"
        }

        fun editPetUrl(): String {
            return "$hostName/pet/edit.api"
        }

        fun unbindPet(): String {
            return "$hostName/pet/unBind.api"
        }

        fun checkImeiActive(): String {
            return "$hostName/device/vertify.api"
        }

        fun activationDevice(): String {
            return "$hostName/device/active.api"
        }

        /**
         * Resolves to the same path as warningUrl, so both names reach one endpoint.
         */
        val warnDetailUrl: String
            get() = "$hostName/warning/page.api"

        val warnSettingUrl: String
            get() = "$hostName/warning/set/getByOwnerId.api"

        val editWarnSettingUrl: String
            get() = "$hostName/warning/set/batchAdd.api"
        /**
         * Built on the web host, not the API host, so only pet.web.host controls where this page
         * is loaded from.
         */
        val privacyUrl: String
            get() = "$webHostName/static/app/privacy.html"

        val petStepsUrl: String
            get() = "$hostName/pet/exercise/getByPetIdAndTimeQueryType.api"
        val feedbackUrl: String
            get() = "$hostName/feedback/add.api"

        val vaccineListUrl: String
            get() = "$hostName/vaccineInjection/queryByPetId.api"
        val checkVerifyCodeUrl: String
            get() = "$hostName/verifyCode/check.api"

        val registerUrl: String
            get() = "$hostName/my/register.api"

        val bindImeiUrl: String
            get() = "$hostName/pet/bindPet.api"

        val bidRecordUrl: String
            get() = "$hostName/business/apply/queryPage.api"
        fun readBidRecordUrl(): String {
            return "$hostName/business/apply/read.api"
        }
        fun readAllBidRecordUrl(): String {
            return "$hostName/business/apply/readAll.api"
        }
        fun revokeBusinessUrl(): String {
            return "$hostName/business/apply/revoke.api"
        }
        val registerPetUrl: String
            get() = "$hostName/pet/queryPageNotRegister.api"
        val registerYearPetUrl: String
            get() = "$hostName/pet/queryPageNotAnnualReview.api"
        val registerOrganizationUrl: String
            get() = "$hostName/business/apply/queryOwnerRegisterOrg.api"

        val addBusinessBidUrl: String
            get() = "$hostName/business/apply/add.api"
        val editBusinessBidUrl: String
            get() = "$hostName/business/apply/edit.api"
        val businessBidYearUrl: String
            get() = "$hostName/business/apply/getPetWaitExamineYear.api"

        val deviceRepairUrl: String
            get() = "$hostName/device/repair/add.api"

        val deviceRepairListUrl: String
            get() = "$hostName/device/repair/queryPage.api"
        fun readDeviceRepairUrl(): String {
            return "$hostName/device/repair/read.api"
        }

        fun readAllDeviceRepairUrl(): String {
            return "$hostName/device/repair/readAll.api"
        }

        val platFormMsgUrl: String
            get() = "$hostName/message/myPlatformMessages.api"
        val platformMsgCountUrl: String
            get() = "$hostName/message/unreadPlatformMessageCount.api"
        val platformMsgReadUrl: String
            get() = "$hostName/message/readPlatformMessage.api"
        val deviceRepairUnReadUrl: String
            get() = "$hostName/device/repair/getUnreadOverview.api"
        val applyUnReadUrl: String
            get() = "$hostName/business/apply/getUnreadOverview.api"

        val systemReadAllUrl: String
            get() = "$hostName/message/readSystemInfo.api"

        /**
         * Already carries a query string, so extra parameters must be appended with an ampersand,
         * not a question mark.
         */
        val problemUrl: String
            get() = "$webHostName/static/app/problem.html?isOwner=1&state=1"
        val allUnReadCountUrl: String
            get() = "$hostName/message/getAllUnreadNum.api"

        val myRegisterOrgUrl: String
            get() = "$hostName/pet/queryRegisterOrgByOwner.api"

        val locationPetListUrl: String
            get() = "$hostName/pet/queryLocationList.api"

        private const val mReleaseUrl = "https://api.host.example"

        /**
         * Fallback for hostName when pet.api.host is not set; being const, it is inlined at
         * compile time.
         */
        private const val mDevUrl = "https://api.host.example"

        private const val mReleaseWebUrl = "https://www.host.example"

        /**
         * Fallback for webHostName when pet.web.host is not set.
         */
        private const val mDevWebUrl = "https://www.host.example"

    }
}
