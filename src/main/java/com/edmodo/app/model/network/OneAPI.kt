/*
 * Gives the app one typed entry point to its service endpoints. A single interface merges every
 * imported service interface, and two properties hand out implementations of it: one is built by
 * ServiceFactory with the server handler, the other by CacheServiceFactory with the cache handler.
 * Both handlers come from BaseAPI, to which this object passes OneApiHandler. Callers pick service
 * or cache and then call any endpoint method directly on the returned object. Kotlin code reads
 * the properties, while Java code calls allServices() or allCaches(), the names set by @JvmName.
 */
package com.edmodo.app.model.network

import com.edmodo.app.model.network.base.BaseAPI
import com.edmodo.app.model.network.base.OneApiHandler
import com.edmodo.app.model.network.service.oneapi.AbTestsService
import com.edmodo.app.model.network.service.oneapi.AccountPasswordResetsService
import com.edmodo.app.model.network.service.oneapi.AccountRecoveriesService
import com.edmodo.app.model.network.service.oneapi.ActionTrackingsService
import com.edmodo.app.model.network.service.oneapi.AdsService
import com.edmodo.app.model.network.service.oneapi.AgendaUsersService
import com.edmodo.app.model.network.service.oneapi.AgendasService
import com.edmodo.app.model.network.service.oneapi.AnnouncementCampaignService
import com.edmodo.app.model.network.service.oneapi.AnnouncementReactionsService
import com.edmodo.app.model.network.service.oneapi.AnnouncementRepliesService
import com.edmodo.app.model.network.service.oneapi.AnnouncementsService
import com.edmodo.app.model.network.service.oneapi.AppsMetadataService
import com.edmodo.app.model.network.service.oneapi.AsActivitiesService
import com.edmodo.app.model.network.service.oneapi.AssignmentRecipientsService
import com.edmodo.app.model.network.service.oneapi.AssignmentSubmissionRepliesService
import com.edmodo.app.model.network.service.oneapi.AssignmentSubmissionsService
import com.edmodo.app.model.network.service.oneapi.AssignmentTemplatesService
import com.edmodo.app.model.network.service.oneapi.AssignmentsService
import com.edmodo.app.model.network.service.oneapi.AwardedBadgesService
import com.edmodo.app.model.network.service.oneapi.BatchService
import com.edmodo.app.model.network.service.oneapi.ChatMessagesService
import com.edmodo.app.model.network.service.oneapi.ChatRoomMembersService
import com.edmodo.app.model.network.service.oneapi.ChatRoomsService
import com.edmodo.app.model.network.service.oneapi.CommunitiesService
import com.edmodo.app.model.network.service.oneapi.CommunityMembershipsService
import com.edmodo.app.model.network.service.oneapi.ConnectionsService
import com.edmodo.app.model.network.service.oneapi.CustomClassesService
import com.edmodo.app.model.network.service.oneapi.DeleteAccountService
import com.edmodo.app.model.network.service.oneapi.DiscoverCollectionsService
import com.edmodo.app.model.network.service.oneapi.DiscoverFiltersService
import com.edmodo.app.model.network.service.oneapi.DiscoverHomeService
import com.edmodo.app.model.network.service.oneapi.DiscoverResourcesService
import com.edmodo.app.model.network.service.oneapi.DistrictAdministratorsService
import com.edmodo.app.model.network.service.oneapi.DistrictsService
import com.edmodo.app.model.network.service.oneapi.EmailsService
import com.edmodo.app.model.network.service.oneapi.EngagementsService
import com.edmodo.app.model.network.service.oneapi.EnterpriseConflictEmailsService
import com.edmodo.app.model.network.service.oneapi.EventsService
import com.edmodo.app.model.network.service.oneapi.FeedCardsService
import com.edmodo.app.model.network.service.oneapi.FilesService
import com.edmodo.app.model.network.service.oneapi.FlaggedResourcesService
import com.edmodo.app.model.network.service.oneapi.FlaggingReasonsService
import com.edmodo.app.model.network.service.oneapi.GradesService
import com.edmodo.app.model.network.service.oneapi.GroupInvitationsService
import com.edmodo.app.model.network.service.oneapi.GroupMembershipsService
import com.edmodo.app.model.network.service.oneapi.GroupsService
import com.edmodo.app.model.network.service.oneapi.LibraryItemsService
import com.edmodo.app.model.network.service.oneapi.LibraryStorageService
import com.edmodo.app.model.network.service.oneapi.MessagesService
import com.edmodo.app.model.network.service.oneapi.MetadataService
import com.edmodo.app.model.network.service.oneapi.ModeratedItemsService
import com.edmodo.app.model.network.service.oneapi.MultimediaItemCategoriesService
import com.edmodo.app.model.network.service.oneapi.MultimediaItemsService
import com.edmodo.app.model.network.service.oneapi.NewSearchService
import com.edmodo.app.model.network.service.oneapi.NotificationSubscriptionsService
import com.edmodo.app.model.network.service.oneapi.NotificationsService
import com.edmodo.app.model.network.service.oneapi.OauthService
import com.edmodo.app.model.network.service.oneapi.OmniauthCallbacksService
import com.edmodo.app.model.network.service.oneapi.OnboardingChecklistsService
import com.edmodo.app.model.network.service.oneapi.OnboardingsService
import com.edmodo.app.model.network.service.oneapi.OneTimeTokensService
import com.edmodo.app.model.network.service.oneapi.OpenGroupsService
import com.edmodo.app.model.network.service.oneapi.ParentAssociationsService
import com.edmodo.app.model.network.service.oneapi.ParentInvitationsService
import com.edmodo.app.model.network.service.oneapi.ParentPhonesService
import com.edmodo.app.model.network.service.oneapi.ParentStreamsService
import com.edmodo.app.model.network.service.oneapi.PermissionsService
import com.edmodo.app.model.network.service.oneapi.PollVotesService
import com.edmodo.app.model.network.service.oneapi.ProfileUpdateRequestsService
import com.edmodo.app.model.network.service.oneapi.ProfilesService
import com.edmodo.app.model.network.service.oneapi.PublishersService
import com.edmodo.app.model.network.service.oneapi.QuizContentsService
import com.edmodo.app.model.network.service.oneapi.QuizSubmissionsService
import com.edmodo.app.model.network.service.oneapi.QuizUserAnswersService
import com.edmodo.app.model.network.service.oneapi.QuizzesService
import com.edmodo.app.model.network.service.oneapi.ReactionsService
import com.edmodo.app.model.network.service.oneapi.RecipientsService
import com.edmodo.app.model.network.service.oneapi.RecommendationInterestsService
import com.edmodo.app.model.network.service.oneapi.RegionMapsService
import com.edmodo.app.model.network.service.oneapi.RegionalLocationsService
import com.edmodo.app.model.network.service.oneapi.RegistrationsService
import com.edmodo.app.model.network.service.oneapi.RelationshipsService
import com.edmodo.app.model.network.service.oneapi.RepliesService
import com.edmodo.app.model.network.service.oneapi.ResourceReactionsService
import com.edmodo.app.model.network.service.oneapi.SchoolAdministratorsService
import com.edmodo.app.model.network.service.oneapi.SchoolRejectJoinRequestHistoriesService
import com.edmodo.app.model.network.service.oneapi.SchoolsService
import com.edmodo.app.model.network.service.oneapi.SocialSignalsService
import com.edmodo.app.model.network.service.oneapi.StreamService
import com.edmodo.app.model.network.service.oneapi.TasksService
import com.edmodo.app.model.network.service.oneapi.TimelineService
import com.edmodo.app.model.network.service.oneapi.TodoNotificationsService
import com.edmodo.app.model.network.service.oneapi.TodosService
import com.edmodo.app.model.network.service.oneapi.TopicFollowersService
import com.edmodo.app.model.network.service.oneapi.TopicsService
import com.edmodo.app.model.network.service.oneapi.UserLocationsService
import com.edmodo.app.model.network.service.oneapi.UserMobileNumbersService
import com.edmodo.app.model.network.service.oneapi.UserToursService
import com.edmodo.app.model.network.service.oneapi.UsersService
import com.edmodo.app.model.network.service.oneapi.WebpagesService
import com.edmodo.app.model.network.service.oneapi.WorksheetsService
import com.edmodo.app.model.network.service.oneapi.ZoomMeetingsService
import com.edmodo.app.model.network.service.oneapi.ZoomRecordingsService
import com.edmodo.network.CacheServiceFactory
import com.edmodo.network.ServiceFactory

/**
 * As a Kotlin object, OneAPI is a single instance initialized on first access, so OneApiHandler
 * reaches BaseAPI once. The serverHandler and cacheHandler used below are members inherited from
 * that base. Nothing here stores the created services, so OneAPI holds no state of its own beyond
 * what BaseAPI keeps.
 */
object OneAPI : BaseAPI(OneApiHandler) {
    /**
     * Declares no members of its own and only inherits from each listed service interface, so one
     * implementation of AllServices answers every endpoint they declare. To add an endpoint group,
     * import its interface and append it here; service and cache then both expose it, since they
     * share this type. Kotlin merges members with identical signatures from different parents into
     * one. Two parents declaring the same method with incompatible return types stop the build, so
     * a new interface must not reuse an existing method signature with a different type.
     */
    interface AllServices : AbTestsService,
            AccountPasswordResetsService,
            AccountRecoveriesService,
            ActionTrackingsService,
            AdsService,
            AgendasService,
            AgendaUsersService,
            AnnouncementCampaignService,
            AnnouncementReactionsService,
            AnnouncementRepliesService,
            AnnouncementsService,
            AppsMetadataService,
            AsActivitiesService,
            AssignmentRecipientsService,
            AssignmentsService,
            AssignmentSubmissionRepliesService,
            AssignmentSubmissionsService,
            AssignmentTemplatesService,
            AwardedBadgesService,
            ChatMessagesService,
            ChatRoomMembersService,
            ChatRoomsService,
            CommunitiesService,
            CommunityMembershipsService,
            ConnectionsService,
            CustomClassesService,
            DiscoverCollectionsService,
            DiscoverFiltersService,
            DiscoverHomeService,
            DiscoverResourcesService,
            DistrictAdministratorsService,
            DistrictsService,
            EmailsService,
            EngagementsService,
            EnterpriseConflictEmailsService,
            EventsService,
            FeedCardsService,
            FilesService,
            FlaggedResourcesService,
            FlaggingReasonsService,
            GradesService,
            GroupInvitationsService,
            GroupMembershipsService,
            GroupsService,
            LibraryItemsService,
            LibraryStorageService,
            MessagesService,
            MetadataService,
            ModeratedItemsService,
            MultimediaItemCategoriesService,
            MultimediaItemsService,
            NewSearchService,
            NotificationsService,
            NotificationSubscriptionsService,
            OauthService,
            OmniauthCallbacksService,
            OnboardingChecklistsService,
            OnboardingsService,
            OneTimeTokensService,
            OpenGroupsService,
            ParentAssociationsService,
            ParentInvitationsService,
            ParentStreamsService,
            PermissionsService,
            PollVotesService,
            ProfilesService,
            ProfileUpdateRequestsService,
            PublishersService,
            QuizContentsService,
            QuizSubmissionsService,
            QuizUserAnswersService,
            QuizzesService,
            ReactionsService,
            RecipientsService,
            RecommendationInterestsService,
            RegionalLocationsService,
            RegionMapsService,
            RegistrationsService,
            RelationshipsService,
            RepliesService,
            ResourceReactionsService,
            SchoolAdministratorsService,
            SchoolRejectJoinRequestHistoriesService,
            SchoolsService,
            SocialSignalsService,
            StreamService,
            TasksService,
            TimelineService,
            TodoNotificationsService,
            TodosService,
            TopicFollowersService,
            TopicsService,
            UserLocationsService,
            UserMobileNumbersService,
            UsersService,
            UserToursService,
            WebpagesService,
            WorksheetsService,
            ZoomMeetingsService,
            ZoomRecordingsService,
            BatchService,
            ParentPhonesService,
            DeleteAccountService

    /**
     * A custom getter with no backing field, so every read calls ServiceFactory.getOrCreate again
     * with the AllServices class and the inherited serverHandler. Any reuse of the created object
     * across reads therefore rests with the factory, not with OneAPI. Holding the returned value
     * in a local avoids repeating that lookup when many calls are made in a row.
     */
    val service: AllServices
        get() = ServiceFactory.getOrCreate(AllServices::class.java, serverHandler)

    /**
     * Same pattern as service, but through CacheServiceFactory and cacheHandler. The result has
     * the same AllServices type, so every endpoint method can be called on it too. Whatever
     * differs from service in behavior comes only from that factory and handler, since the
     * interface is identical.
     */
    val cache: AllServices
        get() = CacheServiceFactory.getOrCreate(AllServices::class.java, cacheHandler)

    @JvmName("allServices")
    fun getService(): AllServices = service

    /**
     * Same clash avoidance for cache: Java sees allCaches() and Kotlin sees getCache(). Both
     * return the property, so each call runs CacheServiceFactory.getOrCreate again.
     */
    @JvmName("allCaches")
    fun getCache(): AllServices = cache
}
